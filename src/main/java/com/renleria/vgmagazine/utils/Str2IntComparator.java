/*
 * Sorts TasksManagerModel entries by publish date, read as a sequence of numbers, so the
 * separators in the date text do not matter. compare pulls every digit run out of both dates and
 * compares them in order until one pair differs, then flips the sign unless isFromOldToNew is set.
 */
package com.renleria.vgmagazine.utils;

import com.renleria.vgmagazine.download.TasksManagerModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Orders shelf entries by publish date. The date text is read as its numbers (year, month,
 * day, ...), compared one by one; new to old unless isFromOldToNew.
 */
public class Str2IntComparator implements Comparator<TasksManagerModel> {
    private static final Pattern NUMBER = Pattern.compile("\\d+");
    private final boolean isFromOldToNew;

    public Str2IntComparator(boolean isFromOldToNew) {
        this.isFromOldToNew = isFromOldToNew;
    }

    private static List<Long> numbers(String date) {
        List<Long> list = new ArrayList<>();
        if (date != null) {
            Matcher m = NUMBER.matcher(date);
            while (m.find()) {
                // A digit run too long for a long makes parseLong throw a NumberFormatException.
                list.add(Long.parseLong(m.group()));
            }
        }
        return list;
    }

    @Override
    public int compare(TasksManagerModel o1, TasksManagerModel o2) {
        List<Long> a = numbers(o1.getPublishDate());
        List<Long> b = numbers(o2.getPublishDate());
        // The count decides only when one list is a prefix of the other: "2020-05" against
        // "2020-05-03" gives [2020,5] and [2020,5,3], all shared numbers match, so the result is
        // -1. A null or number-free date gives an empty list, which sorts first from old to new.
        int result = Integer.compare(a.size(), b.size());
        for (int i = 0; i < Math.min(a.size(), b.size()); i++) {
            if (!a.get(i).equals(b.get(i))) {
                result = Long.compare(a.get(i), b.get(i));
                break;
            }
        }
        // Example: "2021-01-02" against "2020-12-31" stops at 2021 vs 2020 and gives 1; from new
        // to old this is negated to -1, so the 2021 entry comes first.
        return isFromOldToNew ? result : -result;
    }
}
