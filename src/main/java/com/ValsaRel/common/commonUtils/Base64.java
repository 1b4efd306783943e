package com.ValsaRel.common.commonUtils;

/**
 * The app's name for the SDK's Base64 decoder.
 */
public class Base64 extends com.VelleLin.pdn.common.Base64 {
}
