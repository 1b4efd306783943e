/*
 * Empty activity that only inherits DontSleepManagerActivity's behaviour.
 */
package com.VelleLin.Shopper.ui;

import com.VelleLin.Shopper.managers.DontSleepManagerActivity;

public class FriendsShopperTab extends DontSleepManagerActivity {

	
}
