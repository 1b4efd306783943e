package com.VelleLin.pdn.beans.enums;

/**
 * This enum is used to pass the button that was used to select from dropdown dialog
 *
 */
public enum ButtonType
{
    //The user has pressed the button on the middle to handle camera
    MIDDLE_CAMERA_BUTTON,
    //The user has pressed the button on the right to handle camera
    RIGHT_CAMERA_BUTTON,
    //The user has pressed the button in the middle of the title bar (List Name).
    MIDDLE_TITLE_BUTTON,
}
