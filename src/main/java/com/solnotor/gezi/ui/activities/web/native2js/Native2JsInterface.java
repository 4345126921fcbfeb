/*
 * Runtime-retained marker for interfaces such as JSShareService, so reflection can read it on a
 * type.
 */
package com.solnotor.gezi.ui.activities.web.native2js;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Native2JsInterface {
}
