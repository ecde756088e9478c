package com.ms.engage.ui

/**
 * Receives the credentials typed into [LoginDialog] when the user taps sign in.
 */
fun interface OnSignIn {
    fun signIn(userName: String, password: String)
}
