/*
 * A map screen that adds nothing to DontSleepManagerMapActivity's behavior.
 */
package com.VelleLin.Shopper.ui;

import com.VelleLin.Shopper.managers.DontSleepManagerMapActivity;

public class EditLocationScreen extends DontSleepManagerMapActivity 
{
}
