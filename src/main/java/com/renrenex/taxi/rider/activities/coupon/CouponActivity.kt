package com.renrenex.taxi.rider.activities.coupon

import androidx.appcompat.app.AppCompatActivity

/**
 * The rider's coupons; the manifest gives its title.
 */
class CouponActivity : AppCompatActivity()
