/*
 * Inspects a class through reflection and, for each field carrying a Column annotation, builds a
 * ColumnInfo holding its nullable flag, unique flag and type. It then logs the nullable flag, the
 * type name and the field name.
 */
package unnamed;

import com.fenmero.lib_core.GSLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ColumnScanner {

    public static void scanColumns(Class clazz) {
        // getFields returns only public fields, inherited ones included. Private annotated fields,
        // such as those in SearchHistory, are never seen here.
        Field[] fields = clazz.getFields();
        List<ColumnInfo> columns = new ArrayList<>();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                Annotation[] anos = field.getDeclaredAnnotations();
                int count = anos.length;
                Annotation ano;
                for (int i = 0; i < count; i++) {
                    ano = anos[i];
                    if (ano instanceof Column) {
                        ColumnInfo info = new ColumnInfo();
                        info.nullable = ((Column) ano).nullable();
                        info.unique = ((Column) ano).unique();
                        info.columnType = field.getType();
                        columns.add(info);
                        // The value logged after "ai" is the nullable flag.
                        GSLog.debug("column", "ai:" + (info.nullable ? "true" : "false") + ", type:" + info.columnType.getSimpleName() + ", name:" + field.getName());
                        // Only the first Column annotation on a field is used, and the scan then
                        // moves on to the next field.
                        break;
                    }
                }
            }
        }
    }

    public static class ColumnInfo {
        public Class<?> columnType;
        public boolean nullable;
        public boolean unique;
    }
}
