package com.ms.engage.communication;

import com.ms.engage.Cache.Cache;
import com.ms.engage.model.CertificateModel;
import com.ms.engage.model.ChaptersModel;
import com.ms.engage.model.AnswersModel;
import com.ms.engage.model.CourseCategoryModel;
import com.ms.engage.model.CourseQuestionsModel;
import com.ms.engage.model.CurriculumStepsModel;
import com.ms.engage.model.LearnModel;
import com.ms.engage.model.LearnSectionModel;
import com.ms.engage.model.LibraryCategoryModel;
import com.ms.engage.model.LibraryItemModel;
import com.ms.engage.model.LibraryModel;
import com.ms.engage.model.TrackerModel;
import com.ms.engage.model.TrackerSubmission;

import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MTransaction;

/**
 * The answers of the learning, tracker and library requests, turned into the models and Cache lists
 * their screens read (JsonDecoder calls it for every answer). The keys are those of the course,
 * section, tracker and library objects under "data" (the stand-in's LearnRoutes writes them):
 * <ul>
 * <li>593 my learning: sections [{key_name, name, count, courses}], assigned_count, ongoing_count,
 * completed_count; every course also goes to Cache.learnMasterMap. 599 a team's courses: the same
 * sections.</li>
 * <li>600 course, 624 the same lite: course {id, name, description, image_url, icon_property, stage,
 * course_type, is_pinned, start_course_url, goto_course_url, delivery_mode, chapters [{id, title,
 * progress, chapter_type, icon_property}], is_curriculum, is_sequential, total_questions, questions [question]},
 * merged into the cached course.</li>
 * <li>603 a page of a course's questions: questions [question {id, comment, created_at, author_id, author_name,
 * answers_count, answers [{id, comment, created_at, author_id, author_name, is_accepted}]}] into
 * Cache.tempCourseQuestionList (page 1 replaces it).</li>
 * <li>602 pin/unpin a course: course_id, is_pinned (the state after the toggle) into the cached course.</li>
 * <li>659 a curriculum's steps, 660 the same lite (the transaction's extraInfo is the curriculum's id):
 * is_sequential, steps [{id, name, description, take_any_count, is_sequential, is_disabled, is_completed,
 * courses [course, also is_completed, is_disabled]}] into the cached curriculum's curriculumStepsList.</li>
 * <li>575 all, 576 pinned, 577 a team's trackers: trackers [{id, name, last_submission_date,
 * is_pinned, color_code, icon, mlink, conversation_id, conversation_name}]; page 1 replaces the list. 578 one
 * tracker: tracker {the same keys} into Cache.masterTracker.</li>
 * <li>646 libraries [{id, name, icon_property, categories [{id, name}]}]; 647 a category's library_items
 * [{id, name, description, mlink, icon_property, type, image_url, link_id}]; 648 my submissions to a
 * tracker view: submissions [{id, created_at, mlink}] into Cache.allMySubmission.</li>
 * <li>595 catalog categories: recommended_categories and all_categories [{id, name, img, icon_property}] into
 * Cache.courseCategoriesHashMap under those keys, each also in Cache.courseCategoriesMaster; 594 a category's
 * catalog page: courses [course] into that category's courseCatalogList (page 1 replaces it).</li>
 * <li>651 certificates [{certificate_id, certificate_name, attachment_id, file_name, preview_url, download_url,
 * course_id, course_name, obtained_at, validity, expiring_text, certificate_status}] into
 * Cache.certificateModelArrayList, or profileCertificateModelArrayList when asked for a profile.</li>
 * </ul>
 * For the paged lists (575-577, 647, 648) the screens read the transaction's extraInfo, on success, as
 * "the page came back empty": it is set so once the page number or offset it carried has been used.
 */
final class LearnDecoder {

    private LearnDecoder() {
    }

    static void decode(MTransaction transaction, HashMap map) {
        HashMap data = map.get("data") instanceof HashMap ? (HashMap) map.get("data") : null;
        if (data == null)
            return;
        switch (transaction.requestType) {
            case 593:
            case 599: {
                ArrayList sections = new ArrayList();
                for (HashMap s : maps(data.get("sections"))) {
                    LearnSectionModel section = new LearnSectionModel(str(s, "key_name"), str(s, "name"), (int) num(s, "count"));
                    for (HashMap c : maps(s.get("courses")))
                        section.getCourses().add(cached(toCourse(c)));
                    sections.add(section);
                }
                if (transaction.requestType == 599) {
                    Cache.teamLearningList = sections;
                    Cache.forceRefreshLearnList = true;
                    break;
                }
                Cache.myLearningList = sections;
                Cache.assignedCourseCount = (int) num(data, "assigned_count");
                Cache.ongoingCourseCount = (int) num(data, "ongoing_count");
                Cache.completedCourseCount = (int) num(data, "completed_count");
                Cache.forceRefreshLearnList = true; // fetched: the list's background refresh is not repeated
                break;
            }
            case 600:
            case 624:
                if (data.get("course") instanceof HashMap) {
                    LearnModel course = toCourse((HashMap) data.get("course"));
                    LearnModel old = (LearnModel) Cache.learnMasterMap.get(course.getId());
                    if (old != null)
                        old.merge(course);
                    else
                        Cache.learnMasterMap.put(course.getId(), course);
                }
                break;
            case 603: {
                if (Integer.valueOf(1).equals(transaction.extraInfo))
                    Cache.tempCourseQuestionList.clear();
                ArrayList<HashMap> questions = maps(data.get("questions"));
                for (HashMap q : questions)
                    Cache.tempCourseQuestionList.add(toQuestion(q));
                transaction.extraInfo = questions.isEmpty();
                break;
            }
            case 602: {
                LearnModel course = (LearnModel) Cache.learnMasterMap.get(str(data, "course_id"));
                if (course != null && data.get("is_pinned") != null)
                    course.setPinned(bool(data, "is_pinned"));
                break;
            }
            case 659:
            case 660: {
                LearnModel curriculum = (LearnModel) Cache.learnMasterMap.get(String.valueOf(transaction.extraInfo));
                if (curriculum == null)
                    break;
                ArrayList steps = new ArrayList();
                for (HashMap s : maps(data.get("steps"))) {
                    CurriculumStepsModel step = new CurriculumStepsModel(str(s, "id"), str(s, "name"), str(s, "description"),
                            (int) num(s, "take_any_count"), bool(s, "is_sequential"), bool(s, "is_disabled"), bool(s, "is_completed"));
                    for (HashMap c : maps(s.get("courses"))) {
                        LearnModel course = cached(toCourse(c)); // merge keeps the step flags of a cached course: set them here
                        course.setCourseComplete(bool(c, "is_completed"));
                        course.setStepCourseDisable(bool(c, "is_disabled"));
                        step.getCourses().add(course);
                    }
                    steps.add(step);
                }
                curriculum.setSequential(bool(data, "is_sequential"));
                curriculum.setCurriculumStepsList(steps);
                break;
            }
            case 575:
            case 576:
            case 577: {
                boolean first = !(transaction.extraInfo instanceof Integer) || (Integer) transaction.extraInfo <= 1;
                ArrayList list = transaction.requestType == 575 ? Cache.allTrackerList
                        : transaction.requestType == 576 ? Cache.pinnedTrackerList : Cache.projectTrackerList;
                if (first)
                    list.clear();
                ArrayList<HashMap> trackers = maps(data.get("trackers"));
                for (HashMap t : trackers)
                    list.add(cachedTracker(t));
                transaction.extraInfo = trackers.isEmpty();
                break;
            }
            case 578:
                if (data.get("tracker") instanceof HashMap)
                    cachedTracker((HashMap) data.get("tracker"));
                break;
            case 646: {
                ArrayList libraries = new ArrayList();
                for (HashMap l : maps(data.get("libraries"))) {
                    String icon = str(l, "icon_property");
                    LibraryModel library = new LibraryModel(str(l, "id"), str(l, "name"), icon, !icon.isEmpty());
                    for (HashMap c : maps(l.get("categories")))
                        library.getCategoryList().add(new LibraryCategoryModel(str(c, "id"), str(c, "name")));
                    libraries.add(library);
                }
                Cache.libraryModelList = libraries;
                Cache.isLibraryReqSent = true; // fetched: the list's background refresh is not repeated
                break;
            }
            case 647: {
                HashMap extra = transaction.extraInfo instanceof HashMap ? (HashMap) transaction.extraInfo : new HashMap();
                ArrayList<HashMap> items = maps(data.get("library_items"));
                if (extra.get("model") instanceof LibraryCategoryModel) {
                    LibraryCategoryModel category = (LibraryCategoryModel) extra.get("model");
                    if (Integer.valueOf(0).equals(extra.get("page")))
                        category.getItemList().clear();
                    for (HashMap i : items)
                        category.getItemList().add(new LibraryItemModel(str(i, "id"), str(i, "name"), str(i, "description"),
                                str(i, "mlink"), str(i, "icon_property"), str(i, "type"), str(i, "image_url"), str(i, "link_id")));
                }
                transaction.extraInfo = items.isEmpty();
                break;
            }
            case 648: {
                ArrayList<HashMap> submissions = maps(data.get("submissions"));
                if (Integer.valueOf(0).equals(transaction.extraInfo))
                    Cache.allMySubmission.clear();
                for (HashMap m : submissions)
                    Cache.allMySubmission.add(new TrackerSubmission(str(m, "id"), num(m, "created_at"), str(m, "mlink")));
                transaction.extraInfo = submissions.isEmpty();
                break;
            }
            case 595:
                for (String key : new String[]{"recommended_categories", "all_categories"}) {
                    ArrayList categories = new ArrayList();
                    for (HashMap c : maps(data.get(key))) {
                        CourseCategoryModel category = (CourseCategoryModel) Cache.courseCategoriesMaster.get(str(c, "id"));
                        if (category == null)
                            category = new CourseCategoryModel(str(c, "id"), "", "", "", new ArrayList<>());
                        category.setName(str(c, "name"));
                        category.setImg(str(c, "img"));
                        category.setIconProperty(str(c, "icon_property"));
                        Cache.courseCategoriesMaster.put(category.getId(), category);
                        categories.add(category);
                    }
                    Cache.courseCategoriesHashMap.put(key, categories);
                }
                // the list's "uncategorized" row opens the catalog of category "-1", which it looks up here too
                Cache.courseCategoriesMaster.putIfAbsent("-1", new CourseCategoryModel("-1", "", "", "", new ArrayList<>()));
                Cache.isCatlogParse = true; // fetched: the list's background refresh is not repeated
                break;
            case 594: {
                String id = transaction.requestParam != null && transaction.requestParam.length > 0 ? transaction.requestParam[0] : null;
                CourseCategoryModel category = (CourseCategoryModel) Cache.courseCategoriesMaster.get(id);
                if (category == null)
                    break;
                if (!(transaction.extraInfo instanceof Integer) || (Integer) transaction.extraInfo <= 1)
                    category.getCourseCatalogList().clear();
                for (HashMap c : maps(data.get("courses")))
                    category.getCourseCatalogList().add(cached(toCourse(c)));
                break;
            }
            case 651: {
                ArrayList list = Boolean.TRUE.equals(transaction.extraInfo) ? Cache.profileCertificateModelArrayList : Cache.certificateModelArrayList;
                list.clear();
                for (HashMap c : maps(data.get("certificates")))
                    list.add(new CertificateModel(str(c, "certificate_id"), str(c, "certificate_name"), str(c, "attachment_id"),
                            str(c, "file_name"), str(c, "preview_url"), str(c, "download_url"), str(c, "course_id"), str(c, "course_name"),
                            str(c, "obtained_at", "0"), str(c, "validity"), str(c, "expiring_text"), (int) num(c, "certificate_status")));
                break;
            }
            default:
                break;
        }
    }

    /** The tracker already cached under the id, updated from the new one, or the new one cached. */
    private static TrackerModel cachedTracker(HashMap t) {
        TrackerModel model = new TrackerModel(str(t, "id"), str(t, "name"), str(t, "last_submission_date", "0"),
                bool(t, "is_pinned"), str(t, "color_code"), str(t, "icon"), str(t, "mlink"),
                str(t, "conversation_id"), str(t, "conversation_name"));
        TrackerModel old = (TrackerModel) Cache.masterTracker.get(model.getId());
        model = old != null ? old.merge(model) : model;
        Cache.masterTracker.put(model.getId(), model);
        return model;
    }

    /** The course already cached under the id, updated from the new one, or the new one cached. */
    private static LearnModel cached(LearnModel course) {
        LearnModel old = (LearnModel) Cache.learnMasterMap.get(course.getId());
        if (old == null) {
            Cache.learnMasterMap.put(course.getId(), course);
            return course;
        }
        old.merge(course);
        return old;
    }

    private static LearnModel toCourse(HashMap c) {
        LearnModel course = new LearnModel();
        course.setId(str(c, "id"));
        course.setName(str(c, "name"));
        course.setDescription(str(c, "description"));
        course.setImageUrl(str(c, "image_url"));
        course.setIconProperty(str(c, "icon_property"));
        course.setStage((int) num(c, "stage", -1));
        course.setCourseType(str(c, "course_type"));
        course.setPinned(bool(c, "is_pinned"));
        course.setStartCourseUrl(str(c, "start_course_url"));
        course.setGotoCourseUrl(str(c, "goto_course_url"));
        course.setDeliveryMode(str(c, "delivery_mode"));
        course.setCurriculum(bool(c, "is_curriculum"));
        course.setSequential(bool(c, "is_sequential"));
        course.setCourseComplete(bool(c, "is_completed"));
        course.setStepCourseDisable(bool(c, "is_disabled"));
        ArrayList chapters = new ArrayList();
        for (HashMap ch : maps(c.get("chapters")))
            chapters.add(new ChaptersModel(str(ch, "id"), str(ch, "title"), str(ch, "progress", "0"),
                    str(ch, "chapter_type"), str(ch, "icon_property")));
        course.setChapters(chapters);
        course.setTotalChapters(chapters.size());
        ArrayList questions = new ArrayList();
        for (HashMap q : maps(c.get("questions")))
            questions.add(toQuestion(q));
        course.setQuestions(questions);
        course.setTotalQuestions((int) num(c, "total_questions"));
        return course;
    }

    /** A question with the answers it carries (the list previews the first of answers_count). */
    private static CourseQuestionsModel toQuestion(HashMap q) {
        ArrayList answers = new ArrayList();
        for (HashMap a : maps(q.get("answers")))
            answers.add(new AnswersModel(str(a, "id"), str(a, "comment"), str(a, "created_at", "0"), str(a, "author_id"),
                    str(a, "author_name"), false, false, false, "", 0, 0, false, bool(a, "is_accepted")));
        return new CourseQuestionsModel(str(q, "id"), str(q, "comment"), str(q, "created_at", "0"), str(q, "author_id"),
                str(q, "author_name"), answers.isEmpty() ? 0 : (int) num(q, "answers_count", answers.size()), answers);
    }

    private static ArrayList<HashMap> maps(Object list) {
        ArrayList<HashMap> out = new ArrayList<>();
        if (list instanceof ArrayList)
            for (Object o : (ArrayList) list)
                if (o instanceof HashMap)
                    out.add((HashMap) o);
        return out;
    }

    private static String str(HashMap m, String key) {
        return str(m, key, "");
    }

    private static String str(HashMap m, String key, String def) {
        Object v = m.get(key);
        return v == null ? def : String.valueOf(v);
    }

    private static boolean bool(HashMap m, String key) {
        Object v = m.get(key);
        return v != null && (Boolean.TRUE.equals(v) || "true".equalsIgnoreCase(v.toString()) || "Y".equalsIgnoreCase(v.toString()));
    }

    private static long num(HashMap m, String key) {
        return num(m, key, 0);
    }

    private static long num(HashMap m, String key, long def) {
        Object v = m.get(key);
        if (v instanceof Number)
            return ((Number) v).longValue();
        try {
            return v == null ? def : Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
