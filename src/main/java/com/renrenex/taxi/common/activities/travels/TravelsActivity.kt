package com.renrenex.taxi.common.activities.travels

import androidx.appcompat.app.AppCompatActivity

/**
 * The rider's past trips; the manifest gives its title.
 */
class TravelsActivity : AppCompatActivity()
