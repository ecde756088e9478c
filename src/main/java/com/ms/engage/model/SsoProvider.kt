package com.ms.engage.model

/**
 * Represents a Single Sign-On (SSO) provider with its associated details.
 * 
 * @property ssoKey The key identifier for the SSO provider.
 * @property url The URL of the SSO provider.
 * @property name The name of the SSO provider.
 * @property icon The icon of the SSO provider.
 */
data class SsoProvider(val ssoKey: String, val url: String, val name: String, val icon: String)
