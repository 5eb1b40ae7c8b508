/*
 * Lists players through getPlayerQueryArray with false; fetchOnline passes true.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.fetchOftenActive(): ArrayList<UserList> = getPlayerQueryArray(false)
