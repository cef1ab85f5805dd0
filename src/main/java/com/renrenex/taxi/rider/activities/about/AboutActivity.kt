package com.renrenex.taxi.rider.activities.about

import androidx.appcompat.app.AppCompatActivity

/**
 * About the app; the manifest gives its title.
 */
class AboutActivity : AppCompatActivity()
