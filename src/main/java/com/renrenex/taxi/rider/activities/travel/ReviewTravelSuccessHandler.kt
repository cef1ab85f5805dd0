/*
 * Completes a successful review submission on the travel activity reached through the given
 * OnReviewTravelResponseHandler. A travel still WaitingForReview is moved to Finished and the page
 * is refreshed. Otherwise an info banner confirms the review was sent, the page at index 2 is
 * removed and the first tab is selected.
 */
package com.renrenex.taxi.rider.activities.travel

import com.google.android.material.tabs.TabLayout
import com.renrenex.taxi.common.models.Request
import com.renrenex.taxi.common.networking.socket.interfaces.EmptyClass
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketClientError
import com.renrenex.taxi.common.utils.AlerterHelper
import com.renrenex.taxi.rider.R

class ReviewTravelSuccessHandler(private val handler: OnReviewTravelResponseHandler, private val result: RemoteResponse<Any, SocketClientError>) {
    
    fun run() {
        // Precondition: result must be a RemoteResponse.Success whose body is an EmptyClass, since
        // both casts throw ClassCastException otherwise.
        when(val remoteResponse = RemoteResponse.createSuccess((result as RemoteResponse.Success).body as EmptyClass)) {
            is RemoteResponse.Success -> {
                // travel is asserted non-null, so this throws if the activity has none.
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
