package com.renrenex.taxi.common.activities.transactions

import androidx.appcompat.app.AppCompatActivity

/**
 * The wallet's transactions; the manifest gives its title.
 */
class TransactionsActivity : AppCompatActivity()
