package com.renrenex.taxi.rider.activities.promotions

import androidx.appcompat.app.AppCompatActivity

/**
 * Current promotions; the manifest gives its title.
 */
class PromotionsActivity : AppCompatActivity()
