// Stand-in for AndroidX recyclerview-selection's ItemKeyProvider: maps adapter positions to
// selection keys and back.
package androidx.recyclerview.selection

abstract class ItemKeyProvider<K> {
    abstract fun getKey(position: Int): K?

    abstract fun getPosition(key: K): Int
}
