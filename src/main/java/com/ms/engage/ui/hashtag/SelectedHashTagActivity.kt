/*
 * Declares a subclass of HashTagsActivity that adds no members.
 */
package com.ms.engage.ui.hashtag

class SelectedHashTagActivity: HashTagsActivity()
