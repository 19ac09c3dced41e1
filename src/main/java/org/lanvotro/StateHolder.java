/*
 * Contract for objects whose state, held as a raw untyped Map, can be read, replaced or refreshed.
 */
package org.lanvotro;

import java.util.Map;

public interface StateHolder {

    void refresh();

    Map getState();

    void setState(Map state);

}
