// Stand-in for the unserved Icepick library: marks a field saved by the generated $$Icepick injector.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS) @Target(ElementType.FIELD)
public @interface State {
}
