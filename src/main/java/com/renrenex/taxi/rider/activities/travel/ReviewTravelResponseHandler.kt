package com.renrenex.taxi.rider.activities.travel

/** The review reply's branches are handled for the handler of the ReviewDriver reply. */
typealias ReviewTravelResponseHandler = OnReviewTravelResponseHandler
