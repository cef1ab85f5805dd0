package com.renrenex.taxi.rider.activities.profile

import androidx.appcompat.app.AppCompatActivity

/**
 * The rider's profile; the manifest gives its title.
 */
class ProfileActivity : AppCompatActivity()
