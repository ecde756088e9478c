/*
 * Holds shared queues of recently accessed people and teams (built with 15) and media (built with
 * 20); clear() empties all three.
 */
package com.ms.engage.Cache

import com.ms.engage.model.FixedSizeQueue

object RecentCache {
    val recentlyAccessedPeople: FixedSizeQueue = FixedSizeQueue(15)
    val recentlyAccessedTeam: FixedSizeQueue = FixedSizeQueue(15)
    val recentlyAccessedMedia: FixedSizeQueue =
        FixedSizeQueue(20)

    fun clear() {
        recentlyAccessedPeople.clear()
        recentlyAccessedTeam.clear()
        recentlyAccessedMedia.clear()
    }
}
