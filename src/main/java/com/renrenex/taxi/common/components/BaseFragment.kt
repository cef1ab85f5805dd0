package com.renrenex.taxi.common.components

import androidx.fragment.app.Fragment

/**
 * The base of the apps' fragments.
 */
abstract class BaseFragment : Fragment()
