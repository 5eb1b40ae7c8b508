// Stand-in for the Firebase Realtime Database, the game's server, which no registry serves: an
// in-memory tree shared by the whole process, so two activities in one process meet like two phones.
// Only the members the app calls are here. Listeners are called on the main looper.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.atomic.AtomicLong

class FirebaseDatabase private constructor() {
    internal val root = HashMap<String, Any?>()
    internal val listeners = ArrayList<Pair<Query, ValueEventListener>>()
    internal val pushCounter = AtomicLong()

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, split(path))

    /** Empties the tree and drops every listener, as a fresh server. */
    @Synchronized
    fun reset() {
        root.clear()
        listeners.clear()
    }

    @Synchronized
    internal fun read(path: List<String>): Any? {
        var node: Any? = root
        for (key in path) node = (node as? Map<*, *>)?.get(key)
        return node
    }

    @Synchronized
    internal fun write(path: List<String>, value: Any?) {
        val stored = normalize(value)
        val parents = ArrayList<HashMap<String, Any?>>()
        var node = root
        for (key in path.dropLast(1)) {
            parents.add(node)
            @Suppress("UNCHECKED_CAST")
            node = node[key] as? HashMap<String, Any?> ?: HashMap<String, Any?>().also { node[key] = it }
        }
        if (stored == null) node.remove(path.last()) else node[path.last()] = stored
        for (i in parents.indices.reversed()) {
            if (node.isEmpty()) parents[i].remove(path[i])
            node = parents[i]
        }
        val handler = Handler(Looper.getMainLooper())
        for (entry in listeners.toList()) {
            val other = entry.first.path
            val n = minOf(other.size, path.size)
            if (other.subList(0, n) == path.subList(0, n)) handler.post { deliver(entry) }
        }
    }

    internal fun addListener(query: Query, listener: ValueEventListener, keep: Boolean) {
        val entry = Pair(query, listener)
        if (keep) synchronized(this) { listeners.add(entry) }
        Handler(Looper.getMainLooper()).post {
            if (!keep) listener.onDataChange(query.snapshot()) else deliver(entry)
        }
    }

    private fun deliver(entry: Pair<Query, ValueEventListener>) {
        val registered = synchronized(this) { listeners.any { it === entry } }
        if (registered) entry.second.onDataChange(entry.first.snapshot())
    }

    @Synchronized
    internal fun removeListener(listener: ValueEventListener) {
        listeners.removeAll { it.second === listener }
    }

    companion object {
        private val instance = FirebaseDatabase()

        internal val mapper: ObjectMapper = ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.USE_LONG_FOR_INTS, true)

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance

        internal fun split(path: String): List<String> = path.split("/").filter { it.isNotEmpty() }

        /** Values are kept as String, Long, Double, Boolean or maps; a bean becomes its map. */
        internal fun normalize(value: Any?): Any? = when (value) {
            null, is String, is Long, is Double, is Boolean -> value
            is Int, is Short, is Byte -> (value as Number).toLong()
            is Float -> value.toDouble()
            // Here the server placeholder becomes this process's clock, while the real database
            // fills in the server's time.
            ServerValue.TIMESTAMP -> System.currentTimeMillis()
            is Map<*, *> -> HashMap<String, Any?>().also { map ->
                for ((k, v) in value) normalize(v)?.let { map[k.toString()] = it }
            }.takeIf { it.isNotEmpty() }
            else -> normalize(mapper.convertValue(value, Map::class.java))
        }
    }
}

/** A location, or a location ordered and limited; its snapshot holds the children it selects. */
open class Query internal constructor(
    internal val database: FirebaseDatabase,
    internal val path: List<String>,
    private val orderBy: String? = null,
    private val equal: Any? = null,
    private val last: Int? = null
) {
    fun orderByChild(key: String): Query = Query(database, path, key, equal, last)
    fun equalTo(value: String?): Query = Query(database, path, orderBy, value, last)
    fun equalTo(value: Boolean): Query = Query(database, path, orderBy, value, last)
    fun equalTo(value: Double): Query = Query(database, path, orderBy, value, last)
    fun limitToLast(limit: Int): Query = Query(database, path, orderBy, equal, limit)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.addListener(this, listener, true)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = database.addListener(this, listener, false)

    /**
     * This drops every registration of the listener, whichever query it was added on, while the
     * real client removes it only from this query.
     */
    fun removeEventListener(listener: ValueEventListener) = database.removeListener(listener)

    internal fun snapshot(): DataSnapshot {
        val value = FirebaseDatabase.normalize(database.read(path))
        val key = path.lastOrNull()
        if (value !is Map<*, *>) return DataSnapshot(key, value)
        var entries = value.entries.map { it.key.toString() to it.value }.sortedWith { a, b ->
            compareNodes(childValue(a.second), childValue(b.second)).takeIf { it != 0 } ?: compareKeys(a.first, b.first)
        }
        if (equal != null) entries = entries.filter { compareNodes(childValue(it.second), FirebaseDatabase.normalize(equal)) == 0 }
        if (last != null) entries = entries.takeLast(last)
        if (orderBy == null && equal == null && last == null) return DataSnapshot(key, value, entries)
        return DataSnapshot(key, LinkedHashMap(entries.toMap()).takeIf { it.isNotEmpty() }, entries)
    }

    private fun childValue(child: Any?): Any? = if (orderBy == null) null else (child as? Map<*, *>)?.get(orderBy)
}

class DatabaseReference internal constructor(database: FirebaseDatabase, path: List<String>) : Query(database, path) {
    val key: String? get() = path.lastOrNull()

    fun child(pathString: String): DatabaseReference = DatabaseReference(database, path + FirebaseDatabase.split(pathString))

    /** A new child whose keys are unique and increase with each call. */
    fun push(): DatabaseReference = child("-N" + String.format("%019d", database.pushCounter.incrementAndGet()))

    /**
     * The value is already in the in-memory tree when this returns, and the task comes back
     * already complete; the real client completes it only once the server has committed the write.
     */
    fun setValue(value: Any?): Task<Void> {
        database.write(path, value)
        return Tasks.forResult<Void>(null)
    }

    fun removeValue(): Task<Void> = setValue(null)
}

class DataSnapshot internal constructor(
    val key: String?,
    val value: Any?,
    private val ordered: List<Pair<String, Any?>> = emptyList()
) {
    val children: Iterable<DataSnapshot> get() = ordered.map { DataSnapshot(it.first, it.second, orderedChildren(it.second)) }
    val childrenCount: Long get() = ordered.size.toLong()

    fun exists(): Boolean = value != null

    fun <T> getValue(valueType: Class<T>): T? = if (value == null) null else FirebaseDatabase.mapper.convertValue(value, valueType)

    private fun orderedChildren(value: Any?): List<Pair<String, Any?>> =
        (value as? Map<*, *>)?.entries?.map { it.key.toString() to it.value }?.sortedWith { a, b -> compareKeys(a.first, b.first) } ?: emptyList()
}

class DatabaseError(val code: Int, val message: String) {
    companion object {
        const val PERMISSION_DENIED = -3
    }
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    /**
     * No code in this stub ever calls onCancelled, so no read is refused; the real database calls
     * it when a listener is cancelled, such as when security rules deny the read.
     */
    fun onCancelled(error: DatabaseError)
}

object ServerValue {
    /** Written as a value, it is replaced by the current time in milliseconds. */
    @JvmField
    val TIMESTAMP: Map<String, String> = mapOf(".sv" to "timestamp")
}

private fun rank(value: Any?): Int = when (value) {
    null -> 0
    false -> 1
    true -> 2
    is Number -> 3
    is String -> 4
    else -> 5
}

private fun compareNodes(a: Any?, b: Any?): Int {
    val byRank = rank(a).compareTo(rank(b))
    return when {
        byRank != 0 -> byRank
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a is String && b is String -> a.compareTo(b)
        else -> 0
    }
}

/** Keys that are whole numbers come first, in numeric order, then the others as text. */
internal fun compareKeys(a: String, b: String): Int {
    val x = a.toIntOrNull()
    val y = b.toIntOrNull()
    return when {
        x != null && y != null -> x.compareTo(y)
        x != null -> -1
        y != null -> 1
        else -> a.compareTo(b)
    }
}
