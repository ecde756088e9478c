/*
 * Converts feed-related lists, maps and model objects to JSON text and back with Gson, as Room
 * @TypeConverter pairs, so each value fits in one text column. Each writer passes its argument
 * straight to a fresh Gson's toJson. Each reader first checks for a null column, then parses with
 * a Type that carries the full generic type, so typed lists and maps come back with their declared
 * element classes. A null column gives an empty collection for list and map readers, a placeholder
 * object for the user and quiz readers, and null for view properties and feed actions.
 */
package com.ms.engage.Cache;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.FeedActions;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.MangoReferences;
import com.ms.engage.model.QuizSurveyModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import ms.imfusion.collection.MModelVector;

public class FeedTypeConverter {
    /**
     * Gson writes a null argument as the text null, not as a Java null, and the same holds for
     * every writer here. That text later parses back to null, which the readers' null checks do
     * not catch.
     */
    @TypeConverter
    public static String myObjectsToStoredString(ArrayList<Object> myObjects) {
        return new Gson().toJson(myObjects);
    }

    @TypeConverter
    public static ArrayList<Object> storedStringToMyObjects(String myObjects) {
        Gson gson = new Gson();
        // The check covers only a missing string; malformed JSON still makes fromJson throw
        // JsonSyntaxException.
        if (myObjects == null) return new ArrayList<>();
        // The anonymous TypeToken subclass keeps the generic element type. With a raw ArrayList,
        // Gson would build LinkedTreeMap elements instead of Object.
        Type listType = new TypeToken<ArrayList<Object>>() {
        }.getType();
        // With Object as the element type, Gson picks classes from the JSON itself: numbers become
        // Double, objects become LinkedTreeMap and arrays become ArrayList. So [1,{"a":2}] reads
        // back as 1.0 followed by a map holding a=2.0.
        return gson.fromJson(myObjects, listType);
    }

    @TypeConverter
    public static String stringsToStoredString(ArrayList<String> strings) {
        return new Gson().toJson(strings);
    }

    @TypeConverter
    public static ArrayList<String> storedStringToStrings(String strings) {
        if (strings == null) return new ArrayList<>();
        return new Gson().fromJson(strings, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    /**
     * Gson writes map entries in iteration order, so the LinkedHashMap's insertion order reaches
     * the JSON, and storedStringToLinkedHashMap restores that order.
     */
    @TypeConverter
    public static String myObjectsToStoredLinkedHashMap(LinkedHashMap<String, String> myObjects) {
        return new Gson().toJson(myObjects);
    }

    @TypeConverter
    public static String myObjectsToStoredHashMap(HashMap<String, ArrayList<Comment>> myObjects) {
        return new Gson().toJson(myObjects);
    }

    @TypeConverter
    public static HashMap<String, ArrayList<Comment>> storedStringToHashMap(String myObjects) {
        Gson gson = new Gson();
        if (myObjects == null) return new HashMap<>();
        // The nested token makes Gson parse each map value as a list of Comment objects, filling
        // their fields from matching JSON names.
        Type listType = new TypeToken<HashMap<String, ArrayList<Comment>>>() {
        }.getType();
        return gson.fromJson(myObjects, listType);
    }

    @TypeConverter
    public static String myObjectsToStoredHashMapString(HashMap<String, String> myObjects) {
        return new Gson().toJson(myObjects);
    }

    @TypeConverter
    public static HashMap<String, String> storedStringToHashMapString(String myObjects) {
        Gson gson = new Gson();
        if (myObjects == null) return new HashMap<>();
        Type listType = new TypeToken<HashMap<String, String>>() {
        }.getType();
        return gson.fromJson(myObjects, listType);
    }

    @TypeConverter
    public static LinkedHashMap<String, String> storedStringToLinkedHashMap(String myObjects) {
        Gson gson = new Gson();
        if (myObjects == null) return new LinkedHashMap<>();
        // Asking for LinkedHashMap makes Gson build one and insert keys in JSON order, so
        // {"b":"1","a":"2"} iterates b before a.
        Type listType = new TypeToken<LinkedHashMap<String, String>>() {
        }.getType();
        return gson.fromJson(myObjects, listType);
    }

    @TypeConverter
    public static String myObjectsToListHashTag(ArrayList<HashtagModel> hashTags) {
        return new Gson().toJson(hashTags);
    }

    @TypeConverter
    public static ArrayList<HashtagModel> storedListHashTag(String hashTags) {
        Gson gson = new Gson();
        if (hashTags == null) return new ArrayList<>();
        Type listType = new TypeToken<ArrayList<HashtagModel>>() {
        }.getType();
        return gson.fromJson(hashTags, listType);
    }

    @TypeConverter
    public static String restoreComment(MModelVector commentList) {
        Gson gson = new Gson();
        return gson.toJson(commentList);
    }

    @TypeConverter
    public static MModelVector storedComment(String commentString) {
        Gson gson = new Gson();
        if (commentString == null) return new MModelVector();
        // getParameterized builds MModelVector with Comment as its type argument at run time, in
        // place of an anonymous TypeToken subclass, so the elements Gson adds are parsed as
        // Comment.
        Type listType = TypeToken.getParameterized(MModelVector.class, Comment.class).getType();
        return gson.fromJson(commentString, listType);
    }

    @TypeConverter
    public static String restoreAttachment(ArrayList<Attachment> attachments) {
        Gson gson = new Gson();
        return gson.toJson(attachments);
    }

    @TypeConverter
    public static ArrayList<Attachment> storedAttachment(String attachmentObjects) {
        Gson gson = new Gson();
        if (attachmentObjects == null) return new ArrayList<>();
        Type listType = new TypeToken<ArrayList<Attachment>>() {
        }.getType();
        return gson.fromJson(attachmentObjects, listType);
    }

    @TypeConverter
    public static String restoreEngageUser(EngageUser engageUser) {
        Gson gson = new Gson();
        return gson.toJson(engageUser);
    }

    @TypeConverter
    public static EngageUser storedQuizEngageUser(String engageUserString) {
        Gson gson = new Gson();
        // A null column yields a placeholder user with id "-1" and name "Unknown" rather than
        // null.
        if (engageUserString == null) return new EngageUser("-1", "Unknown");
        Type listType = new TypeToken<EngageUser>() {
        }.getType();
        return gson.fromJson(engageUserString, listType);
    }

    /**
     * Shares its name with the single-user writer above; Java picks the overload from the argument
     * type, a list here.
     */
    @TypeConverter
    public static String restoreEngageUser(ArrayList<EngageUser> engageUser) {
        Gson gson = new Gson();
        return gson.toJson(engageUser);
    }

    @TypeConverter
    public static ArrayList<EngageUser> storedEngageUser(String engageUserString) {
        Gson gson = new Gson();
        if (engageUserString == null) return new ArrayList<>();
        Type listType = new TypeToken<ArrayList<EngageUser>>() {
        }.getType();
        return gson.fromJson(engageUserString, listType);
    }

    @TypeConverter
    public static String restoreMangoReferences(ArrayList<MangoReferences> mangoReferences) {
        Gson gson = new Gson();
        return gson.toJson(mangoReferences);
    }

    @TypeConverter
    public static ArrayList<MangoReferences> storedMangoReferences(String mangoReferencesObjects) {
        Gson gson = new Gson();
        if (mangoReferencesObjects == null) return new ArrayList<>();
        Type listType = new TypeToken<ArrayList<MangoReferences>>() {
        }.getType();
        return gson.fromJson(mangoReferencesObjects, listType);
    }

    @TypeConverter
    public static String restoreCoreValue(ArrayList<CoreValue> coreValues) {
        Gson gson = new Gson();
        return gson.toJson(coreValues);
    }

    @TypeConverter
    public static ArrayList<CoreValue> storedCoreValue(String coreValuesObjects) {
        Gson gson = new Gson();
        if (coreValuesObjects == null) return new ArrayList<>();
        Type listType = new TypeToken<ArrayList<CoreValue>>() {
        }.getType();
        return gson.fromJson(coreValuesObjects, listType);
    }

    /**
     * With a raw list type, Gson serializes each element by its own runtime class, so mixed
     * element types are written as they are.
     */
    @TypeConverter
    public static String restorePosts(ArrayList posts) {
        Gson gson = new Gson();
        return gson.toJson(posts);
    }

    public static ArrayList<KeyValue> storedPosts(String postsString) {
        Gson gson = new Gson();
        if (postsString == null) return new ArrayList<>();
        Type listType = new TypeToken<ArrayList<KeyValue>>() {
        }.getType();
        return gson.fromJson(postsString, listType);
    }

    @TypeConverter
    public static String restoreKeyValue(ArrayList<KeyValue> keyValues) {
        Gson gson = new Gson();
        return gson.toJson(keyValues);
    }

    public static ArrayList<KeyValue> storedKeyValue(String keyValueString) {
        Gson gson = new Gson();
        if (keyValueString == null) return new ArrayList<>();
        // Every KeyValue constructor takes arguments, so Gson builds instances without running
        // one. Fields missing from the JSON then hold Java defaults (null, false, 0) rather than
        // their declared initializers.
        Type listType = new TypeToken<ArrayList<KeyValue>>() {
        }.getType();
        return gson.fromJson(keyValueString, listType);
    }

    @TypeConverter
    public static String restoreViewProperties(Feed.ViewProperties viewProperties) {
        Gson gson = new Gson();
        return gson.toJson(viewProperties);
    }

    @TypeConverter
    public static Feed.ViewProperties storedViewProperties(String viewProperties) {
        Gson gson = new Gson();
        // Unlike the collection readers, a null column gives null here, so callers must check
        // before use.
        if (viewProperties == null) return null;
        Type listType = new TypeToken<Feed.ViewProperties>() {
        }.getType();
        return gson.fromJson(viewProperties, listType);
    }

    @TypeConverter
    public static String restoreFeedActions(FeedActions feedActions) {
        Gson gson = new Gson();
        return gson.toJson(feedActions);
    }

    @TypeConverter
    public static FeedActions storedFeedActions(String feedActions) {
        Gson gson = new Gson();
        if (feedActions == null) return null;
        Type listType = new TypeToken<FeedActions>() {
        }.getType();
        return gson.fromJson(feedActions, listType);
    }

    @TypeConverter
    public static String restoreQuizSurveyModel(QuizSurveyModel quizSurveyModel) {
        Gson gson = new Gson();
        return gson.toJson(quizSurveyModel);
    }

    @TypeConverter
    public static QuizSurveyModel storedQuizSurveyModel(String quizSurveyModel) {
        Gson gson = new Gson();
        // A null column gives a QuizSurveyModel built with the placeholder id "-1" instead of
        // null.
        if (quizSurveyModel == null) return new QuizSurveyModel("-1");
        Type listType = new TypeToken<QuizSurveyModel>() {
        }.getType();
        return gson.fromJson(quizSurveyModel, listType);
    }


}
