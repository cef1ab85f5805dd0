// Stand-in for AndroidX recyclerview-selection's StorageStrategy: only carries the key type
// (nothing is saved across instance state).
package androidx.recyclerview.selection

class StorageStrategy<K> private constructor(internal val keyType: Class<K>) {
    companion object {
        @JvmStatic
        fun createLongStorage(): StorageStrategy<Long> = StorageStrategy(Long::class.javaObjectType)
    }
}
