package com.renrenex.taxi.rider.activities.addresses

/** A refresh of the list is run by the handler of the GetAddresses reply. */
typealias RefreshAddressesCall = AddressesRefreshHandler

/** The screen, reached through its owner. */
typealias RefreshAddressesLambda = AddressesActivity
