/*
 * Handles a RemoteError from a review submission by wrapping it with RemoteResponse.createError
 * and branching on the result. An Error shows its own alert on the travel activity, while a
 * Success repeats the status and tab updates of ReviewTravelSuccessHandler.
 */
package com.renrenex.taxi.rider.activities.travel

import com.google.android.material.tabs.TabLayout
import com.renrenex.taxi.common.models.Request
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.utils.AlerterHelper
import com.renrenex.taxi.rider.R

class ReviewTravelErrorHandler(private val handler: OnReviewTravelResponseHandler, private val error: RemoteError) {
    
    fun run() {
        when (val remoteResponse = RemoteResponse.createError(error)) {
            is RemoteResponse.Success -> {
                // Requires a non-null travel. WaitingForReview becomes Finished with a page
                // refresh, and any other status gets the review-sent banner.
                if (handler.activity.travel!!.status == Request.Status.WaitingForReview) {
                    handler.activity.updateTravelStatus(
                        Request.Status.Finished
                    )
                    handler.activity.refreshPage()
                } else {
                    AlerterHelper.showInfo(
                        handler.activity,
                        handler.activity.getString(
                            R.string.message_review_sent
                        )
                    )

                    // Removes the page at index 2, then selects tab 0 if getTabAt finds one.
                    handler.activity.travelTabsViewPagerAdapter!!.deletePage(
                        2
                    )
                    val selectedTab: TabLayout.Tab? = handler.activity.binding.tabLayout.getTabAt(0)
                    selectedTab?.select()

                }
            }
            is RemoteResponse.Error -> {
                remoteResponse.error.showAlert(handler.activity)
            }
        }
    }
}
