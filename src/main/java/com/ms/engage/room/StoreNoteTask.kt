package com.ms.engage.room

import android.content.Context
import com.ms.engage.model.NoteModel

/**
 * Store NoteModel list into Room DB.
 */
internal class StoreNoteTask(
    private val context: Context,
    private val noteType: String,
    private val notes: ArrayList<NoteModel>
) {
    fun execute() {
        val noteDao = MARecentDatabase.getRoomDb(context).noteDao()
        // Storing the "ALL" list replaces every stored note
        if (noteType == "ALL") {
            MARecentDatabase.getRoomDb(context).noteDao().deleteAll()
        }
        for (noteModel in notes) {
            // The tag is appended once; with type "X", a type of "" becomes "X|", and
            // storing again keeps "X|".
            if (!noteModel.type.contains(noteType)) {
                noteModel.type = noteModel.type + noteType + "|"
            }
            android.util.Log.d("storeNoteModel", "" + noteDao.insert(noteModel))
        }
    }
}
