/*
 * Adapts a Kotlin function into a Play services success listener and passes the result through
 * unchanged.
 */
package com.lanreren.vienna.escalero

import com.google.android.gms.tasks.OnSuccessListener

internal class SuccessListenerAdapter(val function: (result: Any?) -> Unit)
    : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) = function(result)
}
