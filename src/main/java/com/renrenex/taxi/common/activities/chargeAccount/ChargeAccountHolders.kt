package com.renrenex.taxi.common.activities.chargeAccount

/** The wallet reply is handled for the screen that asked for it in onCreate. */
typealias OnCreateExecution = ChargeAccountActivity

/** A gateway button's holder is the screen that lays the buttons out. */
typealias ChargeAccountGatewayHolder = ChargeAccountActivity
