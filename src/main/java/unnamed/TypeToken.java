/*
 * Captures a full generic type at runtime in the style of Gson type tokens. The public constructor
 * is for anonymous subclasses such as new TypeToken<List<String>>(){}: it reads the subclass's
 * generic superclass and takes its type argument. The package-private constructor and the get
 * factories wrap a given Type instead. In both cases the type is canonicalized, and its raw class
 * and hash are computed once.
 */
package unnamed;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
   final Type type;
   final Class<? super T> rawType;
   final int hashCode;

   public TypeToken() {
      this.type = getSuperclassTypeParameter(this.getClass());
      this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
      // The type is final, so its hash is cached once and hashCode never recomputes it.
      this.hashCode = this.type.hashCode();
   }

   TypeToken(Type type) {
      this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
      this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
      this.hashCode = this.type.hashCode();
   }

   static Type getSuperclassTypeParameter(Class<?> subclass) {
      Type superclass = subclass.getGenericSuperclass();
      // A direct new TypeToken() or a subclass that gives no type argument has a plain Class as
      // superclass, so there is no type to capture.
      if(superclass instanceof Class) {
         throw new RuntimeException("Missing type parameter.");
      } else {
         ParameterizedType parameterized = (ParameterizedType)superclass;
         // Index 0 is the single argument of TypeToken<T>, the type the subclass supplied.
         return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
      }
   }

   public final Class<? super T> getRawType() {
      return this.rawType;
   }

   public final Type getType() {
      return this.type;
   }

   public final int hashCode() {
      return this.hashCode;
   }

   public final boolean equals(Object o) {
      // Only the types are compared, so tokens from different constructors match:
      // get(String.class) equals new TypeToken<String>(){}.
      return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken)o).type);
   }

   public final String toString() {
      return $Gson$Types.typeToString(this.type);
   }

   public static TypeToken<?> get(Type type) {
      return new TypeToken(type);
   }

   public static <T> TypeToken<T> get(Class<T> type) {
      return new TypeToken(type);
   }
}
