package com.renrenex.taxi.rider.activities.main

/** The logout question is asked by the drawer's listener, for its activity. */
internal typealias LogoutDialog = NavigationItemListener
