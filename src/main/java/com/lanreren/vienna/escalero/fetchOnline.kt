/*
 * Lists players through getPlayerQueryArray with true; fetchOftenActive passes false.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.fetchOnline(): ArrayList<UserList> = getPlayerQueryArray(true)
