/*
 * Callback through which native code reports whether a share succeeded.
 */
package com.solnotor.gezi.ui.activities.web.native2js;

@Native2JsInterface
public interface JSShareService {
  void sharedBack(boolean isSuccessed);
}
