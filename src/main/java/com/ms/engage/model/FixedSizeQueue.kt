/*
 * Keeps a bounded list with the newest element first, where adding an element that is already
 * present moves it to the front rather than duplicating it. Media gallery items count as equal
 * when their ids match, and add relies on this through contains and remove.
 */
package com.ms.engage.model

import java.util.LinkedList

class FixedSizeQueue(private val sizeLimit: Int) : LinkedList<Any>() {
    // New elements go to the front; when full, the last element is dropped
    override fun add(element: Any): Boolean {
        // The last element is evicted only for a new element. With limit 3 and [c, b, a], adding d
        // gives [d, c, b], and adding b gives [b, c, a].
        if (this.size >= this.sizeLimit && !contains(element)) {
            super.removeAt(super.size - 1)
        }
        if(contains(element)){
            remove(element)
        }
        super.add(0, element)
        return true
    }

    override fun addFirst(e: Any?) {
        if (this.size == this.sizeLimit) {
            super.removeLast()
        }
        super.addFirst(e)
    }

    override fun addAll(elements: Collection<Any>): Boolean {
        // Each element goes through add, so the input ends up reversed at the front: adding [x, y]
        // puts y first.
        for (i in elements){
            add(i)
        }
        return true
    }

    override fun addLast(element: Any) {
        // Appends at the end with no size check and no duplicate removal.
        super.add(element)
    }

    // Media gallery items are matched by id
    override fun contains(element: Any): Boolean {
        if(element is MediaGalleryItem){
            for (item in this){
                if(element.id==(item as MediaGalleryItem).id){
                    return true
                }
            }
            return false
        }
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): Any {
        return super.removeAt(index)
    }

    override fun remove(element: Any): Boolean {
        if(element is MediaGalleryItem){
            var i = 0
            for (item in this){
                if((item as MediaGalleryItem).id==element.id){
                    removeAt(i)
                    return true
                }
                i++
            }
            return false
        }
        return super.remove(element)
    }
}
