/*
 * Top-level Kotlin helpers that wrap ValidationManager's field checks and show API errors as
 * toasts. @JvmName gives the extension its own JVM name; without it, both validateEmpty forms
 * would compile to the same static signature and clash.
 */
package com.dallalin.app.utils

import android.content.Context
import android.widget.EditText
import android.widget.Toast
import com.dallalin.app.utils.commons.ValidationManager

/**
 * True when the field is empty or holds only spaces.
 */
fun validateEmpty(et: EditText): Boolean = !ValidationManager.isEditTextValid(et)

/**
 * True when the field is empty or holds only spaces (extension form of validateEmpty(et)).
 */
@JvmName("validateEmptyField")
fun EditText.validateEmpty(): Boolean = validateEmpty(this)

/**
 * True when the field holds an e-mail address (same rule as ValidationManager.isValidEmail).
 */
fun isValidEmail1(et: EditText): Boolean = ValidationManager.isValidEmail(et)

/**
 * True when the field holds an acceptable password (same rule as
 * ValidationManager.isValidPassWord).
 */
fun isValidPassword1(et: EditText): Boolean = ValidationManager.isValidPassWord(et)

/**
 * Shows the error message that an API call returned.
 */
fun Context.apiFailureMessage(message: String) {
    // LENGTH_LONG keeps longer server messages on screen long enough to read.
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
