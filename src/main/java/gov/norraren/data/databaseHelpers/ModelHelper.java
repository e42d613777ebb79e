/*
 * Lets a model subclass fill its own fields from one database row by reflection, matching each
 * declared field to the column of the same name.
 */
package gov.norraren.data.databaseHelpers;

import android.database.Cursor;

import java.lang.reflect.Field;

public abstract class ModelHelper<T> {

    public ModelHelper() {
    }

    // Fills this object's declared fields from the cursor's next row, matching columns by field name.
    public ModelHelper(Cursor cursor) {
        if (cursor != null) {
            try {
                // Advances the cursor one row, so helpers built from one cursor read successive
                // rows; with no row left, every field keeps its default.
                if (cursor.moveToNext()) {
                    // Only the subclass's own fields are read, not inherited ones, and their order
                    // is not fixed. Initializers in the subclass run after this constructor and
                    // overwrite what it sets.
                    for (Field field : this.getClass().getDeclaredFields()) {
                        Class<?> fieldType = field.getType();
                        Object value = null;
                        field.setAccessible(true);
                        // An unsupported field type throws, and the empty catch ends the loop,
                        // leaving later fields unset.
                        if ((fieldType.equals(Integer.class)) || (fieldType.equals(Integer.TYPE))) {
                            value = cursor.getInt(cursor.getColumnIndex(field.getName()));
                        } else if ((fieldType.equals(Long.class)) || (fieldType.equals(Long.TYPE))) {
                            value = cursor.getLong(cursor.getColumnIndex(field.getName()));
                        } else if ((fieldType.equals(Double.class)) || (fieldType.equals(Double.TYPE))) {
                            value = cursor.getDouble(cursor.getColumnIndex(field.getName()));
                        } else if (field.getType().equals(String.class)) {
                            value = cursor.getString(cursor.getColumnIndex(field.getName()));
                        } else
                            throw new Exception("Not support Class Type :" + field.getType());
                        field.set(this, value);
                    }//for Loop all feild
                }//if
            } catch (Exception e) {
            }
        }//if(cursor!=null)
    }

}
