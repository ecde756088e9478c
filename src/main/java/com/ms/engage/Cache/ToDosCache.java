package com.ms.engage.Cache;

import com.ms.engage.Cache.ToDoItem.Priority;
import com.ms.engage.ui.ToDoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ToDosCache {

    /**
     * Id-keyed lookup for every current-user item, pending or completed; the display getters
     * reread rows from it.
     */
    public static HashMap masterToDos = new HashMap();

    public static ArrayList pendingToDos = new ArrayList();
    public static ArrayList completedToDos = new ArrayList();

    public static LinkedHashMap toDoPriorityMaster = new LinkedHashMap();
    public static ArrayList toDoPriority = new ArrayList();

    public static boolean isPendingFetched;
    public static boolean isConfigurationReqCompeleted = false;
    public static boolean isCompletedFetched;
	public static ArrayList shareUser = new ArrayList();
	public static boolean isShareUserReqSend = false;
	
	public static int newTodoAddPosition = 0;
	
    public static HashMap masterToDosOther = new HashMap();
    public static ArrayList pendingToDosOther = new ArrayList();
    public static ArrayList completedToDosOther = new ArrayList();
    public static ArrayList toDoPriorityOther = new ArrayList();
    public static LinkedHashMap toDoPriorityMasterOther = new LinkedHashMap();
    
    public static String selectedUserId = "";
	
    public static void init() {
        // Leaves the priority maps, share users and every Other field untouched.
        masterToDos = new HashMap();
        pendingToDos = new ArrayList();
        completedToDos = new ArrayList();
        isCompletedFetched = false;
        isPendingFetched = false;
    }

    public static void addToPending(ToDoItem todo) {

        masterToDos.put(todo.id, todo);

        // Header data lists must be emptied before sortPending refills them, or items would appear
        // twice under their header.
        cleanUpPriority();

        // Position is 1-based and counts header rows too: with 3 entries, position 2 inserts at
        // index 1, while position 0 or more than the list size appends.
        if(pendingToDos.size() < todo.position || todo.position - 1 <= -1){
            pendingToDos.add(todo);
        }else{
            pendingToDos.add(todo.position - 1, todo);
        }

        // Regroup the pending list by priority and sort it.
        sortPending();
    }

    public static void insertToPending(ToDoItem item, int position) {
        masterToDos.put(item.id, item);
        // Appends without regrouping, and the headers' data lists stay empty until the next
        // sortPending.
        pendingToDos.add(item);
        cleanUpPriority();
    }

    public static void cleanUpPriority() {
        int size = toDoPriorityMaster.size();
        // The keys are copied so the loop can index them; only the data lists are emptied, and the
        // headers stay in the map.
        ArrayList keys = new ArrayList(toDoPriorityMaster.keySet());

        for (int i = 0; i < size; i++) {
            Priority priority = (Priority)toDoPriorityMaster.get(keys.get(i));
            if (priority != null &&  priority.data != null)
                priority.data.clear();
        }
    }

    public static int removeFromPending(ToDoItem todo) {
        // Removes only the row, leaving the item in masterToDos and in its header's data list; the
        // returned count includes header rows.
        pendingToDos.remove(todo);
        return pendingToDos.size();
    }

    public static void addToCompleted(ToDoItem todo) {
        masterToDos.put(todo.id, todo);
        // Inserts at the head so the latest completed item comes first.
        completedToDos.add(0, todo);
    }

    public static void clearCompletedToDos() {
        int size = completedToDos.size();
        for (int i = 0; i < size; i++) {
            ToDoItem todo = (ToDoItem) completedToDos.get(i);
            // The ids are removed from masterToDos first, because clearing the list alone would
            // leave the items reachable by id.
            masterToDos.remove(todo.id);
        }

        completedToDos.clear();
    }

    public static boolean deletePendingToDo(String toDoId) {
        ToDoItem todo = (ToDoItem) masterToDos.get(toDoId);

        // contains uses equals, so the master entry for the id must match a row in pendingToDos
        // for the delete to happen.
        if (pendingToDos.contains(todo)) {
            removeFromPending(todo);
            masterToDos.remove(toDoId);
            return true;
        }

        return false;
    }

    public static void replaceToDo(ToDoItem previousTodo, ToDoItem newTodo) {
        // newTodo is stored under its own id; if the ids differ, previousTodo's entry stays in the
        // map.
        masterToDos.put(newTodo.id, newTodo);

        // The replacement takes the old row's index; pending replacements then regroup, while
        // completed ones keep their slot.
        int index = pendingToDos.indexOf(previousTodo);
        if (index != -1) {
            pendingToDos.remove(previousTodo);
            pendingToDos.add(index, newTodo);

            cleanUpPriority();

            // Regroup the pending list by priority and sort it.
            sortPending();
        } else {
            index = completedToDos.indexOf(previousTodo);
            if (index != -1) {
                completedToDos.remove(previousTodo);
                completedToDos.add(index, newTodo);
            }
        }

    }

    public static boolean deleteCompletedToDo(String toDoId) {
        ToDoItem todo = (ToDoItem) masterToDos.get(toDoId);

        if (completedToDos.contains(todo)) {
            completedToDos.remove(todo);
            masterToDos.remove(toDoId);
            return true;
        }

        return false;
    }

    public static void deleteToDo(String toDoId)
    {
        // The completed list is tried only when the pending delete returns false.
        if (!deletePendingToDo(toDoId))
            deleteCompletedToDo(toDoId);
    }
   
    public static void setPendingToDoList(ArrayList toDoList) {
        int size = toDoList.size();
        // Replaces the pending list but only adds to masterToDos, so ids from the previous list
        // stay in the map.
        pendingToDos = new ArrayList(size);

        for (int i = 0; i < size; i++) {
            ToDoItem todo = (ToDoItem) toDoList.get(i);
            masterToDos.put(todo.id, todo);
            pendingToDos.add(todo);
        }

        cleanUpPriority();

        // An empty list skips sorting and leaves pendingToDos with no headers.
        if(size > 0){
            sortPending();
        }
    }

    public static void sortPending() {
        ArrayList tempPending = new ArrayList(pendingToDos);

        // Remove the priority headers.
        for (int i = 0; i < tempPending.size(); i++) {
            // Decrementing i after a removal rechecks the element that shifted into slot i, so
            // adjacent headers are all dropped.
            if (tempPending.get(i) instanceof Priority) {
                tempPending.remove(i);
                i--;
            }
        }

        pendingToDos = new ArrayList();
        // Put the todos into their respective priority lists.
        for (int i = 0; i < tempPending.size(); i++) {
            ToDoItem todo = (ToDoItem) tempPending.get(i);
            // An item whose level has no header in the map is left out of pendingToDos but stays
            // in masterToDos.
            Priority priority = (Priority) toDoPriorityMaster.get(todo.priority.priority);

            if(priority == null)
                continue;

            if(priority.data == null)
                priority.data = new ArrayList();

            priority.data.add(todo);
        }

        int size = toDoPriority.size();

        // Sort the todos in the priority lists and add the priority headers into the pendingToDos list.
        CustomComparator comparator = new CustomComparator();
        for (int i = 0; i < size; i++) {
            Priority priority = (Priority) toDoPriority.get(i);
            if (priority.data != null && priority.data.size() > 0 && priority.is_enable) {
                // Sorts the header's own data list in place, which keeps that order until the next
                // cleanUpPriority.
                Collections.sort(priority.data, comparator);
                pendingToDos.add(priority);
                pendingToDos.addAll(priority.data);
            }
        }
    }

    public static ArrayList getTodoPriorityForChangesPriority() {
        ArrayList newPriorityList = new ArrayList();
        int size = toDoPriority.size();
        for (int i = 0; i < size; i++) {
            Priority priority = (Priority) toDoPriority.get(i);
            if(!priority.is_restrict && priority.is_enable)
            	newPriorityList.add(priority);
        }
        return newPriorityList;
    }
    
    public static void setcompletedToDoList(ArrayList toDoList) {
        int size = toDoList.size();
        completedToDos = new ArrayList(size);

        for (int i = 0; i < size; i++) {
            ToDoItem todo = (ToDoItem) toDoList.get(i);
            // isCompleted is forced to true, since getCompletedTodoList later drops rows whose
            // master copy is not completed.
            todo.isCompleted = true;
            masterToDos.put(todo.id, todo);
            completedToDos.add(todo);
        }
    }


    public static ToDoItem getNewPositionWithItem(ToDoItem temp) {
    	// Copies through the six-argument constructor, so due date, category, restriction and
    	// status fields are not carried over.
    	ToDoItem newItem = new ToDoItem(temp.id, temp.title, temp.priority.priority, temp.position, temp.getTimeOfLastActivity(), temp.isCompleted);
        newItem.isCompleted = temp.isCompleted;
        int currentPosition = pendingToDos.indexOf(temp);
        int position = -1;
        // Walks back from temp's row to its header, counting rows: for [H3, A, B, C] with temp =
        // C, the loop ends with position 2 and level 3; if temp is not in the list, the copy keeps
        // temp's position and level.
        while (currentPosition >= 0) {
            position++;
            if (pendingToDos.get(currentPosition) instanceof Priority) {
            	Priority p = (Priority) pendingToDos.get(currentPosition);
            	newItem.priority.priority = p.priority;
                position--;
                newItem.position = position;
                break;
            }

            currentPosition--;
        }
        return newItem;
    }
    
    public static ArrayList getCompletedTodoList() {
        ArrayList changedList = new ArrayList();
        int size = completedToDos.size();
        for (int i = 0; i < size; i++) {
            ToDoModel temp = (ToDoModel) completedToDos.get(i);
            if (temp instanceof ToDoItem) {
                // Each row is reread from masterToDos by id, so rows whose master entry is gone or
                // no longer completed drop out; non-item rows pass through, and the filtered list
                // replaces completedToDos.
                temp = (ToDoItem) masterToDos.get(((ToDoItem)temp).id);
                if(temp != null){
                    if(((ToDoItem)temp).isCompleted){
                        changedList.add(temp);
                    }
                }
            } else {
                changedList.add(temp);
            }
        }
        completedToDos = changedList;
        return completedToDos;
    }

    public static ArrayList getPendingToDosList() {
        ArrayList changedList = new ArrayList();
        int size = pendingToDos.size();
        for (int i = 0; i < size; i++) {
            ToDoModel temp = (ToDoModel) pendingToDos.get(i);
            if (temp instanceof ToDoItem) {
                // Same refresh for pending rows, keeping headers even when every item under them
                // drops out, and the result replaces pendingToDos.
                temp = (ToDoItem) masterToDos.get(((ToDoItem)temp).id);
                if(temp != null){
                    if(!((ToDoItem)temp).isCompleted){
                        changedList.add(temp);
                    }
                }
            } else {
                changedList.add(temp);
            }
        }
        pendingToDos = changedList;
        return pendingToDos;
    }

    public static ArrayList getPendingToDosItemsList() {
        ArrayList changedList = new ArrayList();
        int size = pendingToDos.size();
        for (int i = 0; i < size; i++) {
            ToDoModel temp = (ToDoModel) pendingToDos.get(i);
            // Same filter, but headers are skipped and pendingToDos itself is not replaced.
            if (temp instanceof ToDoItem) {
                temp = (ToDoItem) masterToDos.get(((ToDoItem)temp).id);
                if (temp != null) {
                    if (!((ToDoItem) temp).isCompleted) {
                        changedList.add(temp);
                    }
                }
            }
        }
        return changedList;
    }

    public static int getLastPositionOfPriority(int priority) {
        int position = 0;
        int todoCount = pendingToDos.size();

        for(int i = 0; i < todoCount; i++) {
            if (pendingToDos.get(i) instanceof Priority) {
                // Counts the matching header plus the rows after it until the next header: for
                // [H0, A, H3, B, C, H2, D] and level 3 it returns 3, and it returns 0 when no
                // header has that level.
                if (((Priority)pendingToDos.get(i)).priority != priority) {
                    if (position > 0)
                        return position;
                } else {
                    position++;
                }
            } else {
                if (position > 0)
                    position++;

            }
        }

        return position;
    }

    public static ArrayList getToDoPriority() {
        return toDoPriority;
    }

    public static void deleteTodoPriority(Priority priorityToDelete) {

        // Removes the header from the map by its Integer level and from the ordered list by
        // equals, which compares levels.
        toDoPriorityMaster.remove(priorityToDelete.priority);
        toDoPriority.remove(priorityToDelete);

        ArrayList todos = priorityToDelete.data;
        // Each item under the deleted header gets its own new level-0 Priority, not the NORMAL
        // header from the map, and keeps its place in pendingToDos until the next sort.
        for(Object item : todos){
        	ToDoItem todo = (ToDoItem)item;
        	todo.priority = new Priority(Priority.NORMAL);
		}
    }


    public static class CustomComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            ToDoItem toDo1 = (ToDoItem) o1;
            ToDoItem toDo2 = (ToDoItem) o2;

            // Orders by position, then due date, then last activity time, all ascending; for
            // example, equal positions with due dates 5 and 7 return -1, so the earlier due date
            // comes first.
            if (toDo1.position > toDo2.position) {
                return 1;
            } else if (toDo1.position == toDo2.position) {
                if (toDo1.dueDate > toDo2.dueDate) {
                    return 1;
                } else if (toDo1.dueDate == toDo2.dueDate && toDo1.getTimeOfLastActivity() > toDo2.getTimeOfLastActivity()) {
                    return 1;
                } else if (toDo1.dueDate == toDo2.dueDate && toDo1.getTimeOfLastActivity() == toDo2.getTimeOfLastActivity()) {
                    return 0;
                }
            }

            return -1;
        }
    }

    public static class CompletedCustomComparator implements Comparator {

        @Override
        public int compare(Object first, Object second) {
            // Orders by last activity time ascending; a failed cast is caught and the method
            // returns -1.
            try {
                ToDoItem toDo1 = (ToDoItem) first;
                ToDoItem toDo2 = (ToDoItem) second;
                if (toDo1.getTimeOfLastActivity() > toDo2.getTimeOfLastActivity()) {
                    return 1;
                }else if (toDo1.getTimeOfLastActivity() == toDo2.getTimeOfLastActivity()) {
                    return 0;
                }
            } catch (Exception e) {

            }
            return -1;
        }
    }
    
    /** Used for other user**/
    
    
    public static void addPendingTodoForOther(ArrayList toDoList) {
        // Null or empty input leaves the other user's pending list as it was.
        if (toDoList != null && toDoList.size() > 0) {
            
        	// Marks the items restricted and registers them in masterToDosOther before grouping.
        	toDoList = changeTodoAsRestrict(toDoList);

            pendingToDosOther.clear();
            pendingToDosOther.addAll(toDoList);
            
        	ArrayList tempPending = new ArrayList(pendingToDosOther);
			//remove the priority headers.
			for (int i = 0; i < tempPending.size(); i++) {
				if (tempPending.get(i) instanceof Priority) {
					tempPending.remove(i);
					i--;
				}
			}

			pendingToDosOther.clear();
			// Unlike sortPending, every header in the Other map is emptied here, and an item whose
			// header has null data is dropped instead of getting a new list.
			for (Object value : toDoPriorityMasterOther.values()) {
				Priority p = (Priority) value;
				if (p != null && p.data != null)
					p.data.clear();
			}
			// put the todos into their respective priority lists.
			for (int i = 0; i < tempPending.size(); i++) {
				ToDoItem todo = (ToDoItem) tempPending.get(i);
				Priority priority = (Priority) toDoPriorityMasterOther.get(todo.priority.priority);
				if(priority != null && priority.data != null)
					priority.data.add(todo);
			}

			int size = toDoPriorityOther.size();

			// sort the todos in the priority lists and add the priority headers into the pendingToDos list.
			CustomComparator comparator = new CustomComparator();
			for (int i = 0; i < size; i++) {
				ToDoItem.Priority priority = (ToDoItem.Priority) toDoPriorityOther.get(i);
				if (priority.data.size() > 0 && priority.is_enable) {
					Collections.sort(priority.data, comparator);
					pendingToDosOther.add(priority);
					pendingToDosOther.addAll(priority.data);
				}
			}
        }
    }

	private static ArrayList changeTodoAsRestrict(ArrayList todoList) {
		int size = todoList.size();
		for(int i =0;i<size;i++){
			ToDoItem item = (ToDoItem) todoList.get(i);
			// Changes the caller's items in place and returns the same list object.
			item.isRestrict = true;
			masterToDosOther.put(item.id, item);
		}
		return todoList;
	}
    
    public static void addCompletedTodoForOther(ArrayList toDoList) {
        if (toDoList != null && toDoList.size() > 0) {
            toDoList = changeTodoAsRestrict(toDoList);
            // Replaces the other user's completed list in the order given, without the
            // newest-first insertion that addToCompleted uses.
            completedToDosOther.clear();
            completedToDosOther.addAll(toDoList);
        }
    }

}
