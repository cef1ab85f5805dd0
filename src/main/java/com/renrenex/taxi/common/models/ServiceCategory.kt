/*
 * A named group of services, where services may be null as well as empty.
 */
package com.renrenex.taxi.common.models

data class ServiceCategory(
    val id: Int,
    val title: String,
    val services: List<Service>? = null
)
