/*
 * Builds the ordered list of form fields from a Gson JsonObject. Each object in the "config" array
 * becomes a DynamicField. Its "options" become name-value entries, optionally sorted, and the
 * "parts" of an option become child fields. When "configGroup" is present, fields with a display
 * style are bucketed by group key and emitted under title fields in group order. Fields outside
 * the groups come first in config order, and buckets no child group claims come last. A top-level
 * "id-number" adds one more field at the very end.
 */
package com.zalvino.nobelapp.financial.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalvino.nobelapp.sorting.IndexComparator;
import com.zalvino.nobelapp.sorting.NameComparator;
import com.zalvino.nobelapp.financial.pojos.ConfigGroup;
import com.zalvino.nobelapp.financial.pojos.DisplayStyle;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.financial.pojos.Validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class DynamicFieldsParser {

    private JsonObject root;
    /**
     * When true, options are sorted by index or by name. When false they keep the order of the
     * "options" object.
     */
    private boolean sortOptions;

    public DynamicFieldsParser(JsonObject root, boolean sortOptions) {
        this.root = root;
        this.sortOptions = sortOptions;
    }

    /**
     * Returns an empty list, never null, for an empty root or a missing "config" array. A
     * malformed option entry, such as one without "name", throws out of this method because
     * nothing here catches it.
     */
    public ArrayList<DynamicField> parse() {
        ArrayList<DynamicField> dynFields = new ArrayList<>();
        if (root.size() == 0) {
            return dynFields;
        }
        JsonArray config = root.getAsJsonArray("config");
        if (config == null) {
            return dynFields;
        }
        Gson gson = new Gson();

        // Groups are ordered by ConfigGroup's natural ordering. Of two groups that compare equal,
        // the TreeSet keeps only the first.
        TreeSet<ConfigGroup> tsConfigGroups = null;
        Map<String, TreeSet<DynamicField>> mapList = null;
        if (root.has("configGroup")) {
            JsonArray gArray = root.getAsJsonArray("configGroup");
            ConfigGroup group;
            tsConfigGroups = new TreeSet<>();
            for (int i = 0; i < gArray.size(); i++) {
                group = gson.fromJson(gArray.get(i), ConfigGroup.class);
                // Each top-level group is marked as a parent, and its children are sorted before
                // insertion because the output loop walks the children in that order.
                group.setParent(true);
                if (group.hasChildren()) {
                    Collections.sort(group.getChildren());
                }
                tsConfigGroups.add(group);
            }
            // Insertion-ordered map from group key to fields, so the buckets left after the group
            // pass keep the order in which their keys first appeared.
            mapList = new LinkedHashMap<>();
        }

        DynamicField field;
        Map.Entry<String, JsonElement> setParser;
        for (int i = 0; i < config.size(); i++) {
            JsonElement dField = config.get(i);
            // Entries in "config" that are not objects are skipped.
            if (dField.isJsonObject()) {
                JsonObject dFieldJson = dField.getAsJsonObject();
                field = gson.fromJson(dFieldJson, DynamicField.class);

                ArrayList<PojoNameValue> dFieldOptions = new ArrayList<>();
                JsonObject options = dFieldJson.getAsJsonObject("options");

                if (options != null) {
                    Iterator<Map.Entry<String, JsonElement>> optionsIt = options.entrySet()
                            .iterator();
                    while (optionsIt.hasNext()) {
                        setParser = optionsIt.next();
                        JsonObject nv = setParser.getValue().getAsJsonObject();
                        String name = nv.get("name")
                                .getAsString();
                        String value = nv.get("value")
                                .getAsString();
                        // An option without "index" gets -1.
                        int index = -1;
                        if (nv.has("index")) {
                            index = nv.get("index")
                                    .getAsInt();
                        }
                        PojoNameValue opt = new PojoNameValue(name, value, index);

                        JsonElement parts = nv.get("parts");
                        if (parts != null && parts.isJsonArray()) {
                            List<DynamicField> partList = gson.fromJson(parts, new TypeToken<List<DynamicField>>() {
                            }.getType());
                            // Every part takes the option's name, the parent field's template file
                            // field, app type -18 and the parent's required flag.
                            for (DynamicField f : partList) {
                                f.setName(opt.getName());
                                f.setTemplateFileField(field.getTemplateFileField());
                                f.setAppType(-18);

                                Validation validationOriginal = field.getValidationOrCreate();
                                Validation validationChild = f.getValidationOrCreate();
                                validationChild.setRequired(validationOriginal.isRequired());
                            }
                            opt.setParts(partList);
                        }
                        dFieldOptions.add(opt);
                    }
                    // The first option decides the comparator. If it has an index, for example 3,
                    // every option is sorted with IndexComparator, even those with -1. Otherwise
                    // NameComparator is used.
                    if (sortOptions && !dFieldOptions.isEmpty()) {
                        if (dFieldOptions.get(0)
                                .getIndex() != -1) {
                            Collections.sort(dFieldOptions, new IndexComparator());
                        } else {
                            Collections.sort(dFieldOptions, new NameComparator());
                        }
                    }
                }
                field.setOptions(dFieldOptions);

                DisplayStyle displayStyle = field.getDisplayStyle();

                // With groups present, a field that has a display style goes into the TreeSet for
                // its group key. That set orders fields by DynamicField's natural ordering and
                // drops fields that compare equal. Any other field is appended right away in
                // config order, so these fields come before all grouped fields.
                if (mapList != null && displayStyle != null) {
                    String configGroupKey = displayStyle.getGroup();
                    TreeSet<DynamicField> tsDynFields = mapList.get(configGroupKey);
                    if (tsDynFields == null) {
                        tsDynFields = new TreeSet<>();
                        mapList.put(configGroupKey, tsDynFields);
                    }
                    tsDynFields.add(field);
                } else {
                    dynFields.add(field);
                }
            }
        }

        if (mapList != null) {
            // Only child group keys are looked up here. Buckets for any other key stay in mapList
            // for the final loop.
            for (ConfigGroup cg : tsConfigGroups) {
                if (cg.hasChildren()) {
                    boolean parentAdded = false;
                    for (ConfigGroup childGroup : cg.getChildren()) {
                        String key = childGroup.getKey();
                        // Removing the bucket keeps the leftover loop from emitting it again, and
                        // a key repeated among the children is emitted only once.
                        TreeSet<DynamicField> tsDynFields = mapList.remove(key);
                        if (tsDynFields != null && tsDynFields.size() > 0) {
                            DynamicField dynamicField = null;
                            // The parent title field, with app type -2, is added once, before its
                            // first non-empty child bucket. A parent whose child buckets are all
                            // empty or missing emits nothing.
                            if (!parentAdded) {
                                dynamicField = new DynamicField.Builder()
                                        .setAppType(-2)
                                        .setLabel(cg.getTitle())
                                        .build();
                                dynFields.add(dynamicField);
                                parentAdded = true;
                            }

                            if (!TextUtils.isEmpty(childGroup.getTitle())) {
                                dynamicField = new DynamicField.Builder()
                                        .setAppType(-3)
                                        .setLabel(childGroup.getTitle()).build();
                                dynFields.add(dynamicField);
                            }
                            // Suppose the parent title was already added for an earlier child and
                            // this child has no title. Then dynamicField is still null here and no
                            // key is set.
                            if (dynamicField != null) {
                                // the last added title field carries the group key
                                dynamicField.setValue(key);
                            }
                            dynFields.addAll(tsDynFields);
                        }
                    }
                }
            }
            // Appends the buckets not claimed by any child group, in the order their keys were
            // first seen.
            for (TreeSet<DynamicField> rest : mapList.values()) {
                dynFields.addAll(rest);
            }
        }

        // The id-number field, with app type -14 and length 0 to 255, carries the root's value and
        // always goes after every other field.
        if (root.has("id-number")) {
            String idNumber = root.get("id-number")
                    .getAsString();
            field = new DynamicField.Builder()
                    .setName("id-number")
                    .setAppType(-14)
                    .setValidation(new Validation.Builder()
                            .setMinLength(0).setMaxLength(255).build())
                    .setValue(idNumber)
                    .build();
            dynFields.add(field);
        }
        return dynFields;
    }
}
