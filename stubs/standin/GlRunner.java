/*
 * Mends a Robolectric gap: its sandbox loads javax.microedition.khronos.opengles.GL itself while
 * EGLContext, GL10 and the rest come from the system class loader, so any EGLContext.getGL() call
 * fails with a loader constraint error. This runner leaves GL to the system class loader too.
 */
package standin;

import java.util.Collection;
import java.util.Map;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.util.ReflectionHelpers;

public class GlRunner extends RobolectricTestRunner {
    public GlRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration c = super.createClassLoaderConfig(method);
        return new InstrumentationConfiguration(c.classNameTranslations(), field(c, "interceptedMethods"),
                field(c, "instrumentedPackages"), field(c, "instrumentedClasses"), field(c, "classesToNotAcquire"),
                field(c, "packagesToNotAcquire"), field(c, "classesToNotInstrument"),
                field(c, "packagesToNotInstrument"), ReflectionHelpers.getField(c, "classesToNotInstrumentRegex")) {
            @Override
            public boolean shouldAcquire(String name) {
                return !name.equals("javax.microedition.khronos.opengles.GL") && super.shouldAcquire(name);
            }
        };
    }

    private static <T> Collection<T> field(InstrumentationConfiguration c, String name) {
        return ReflectionHelpers.getField(c, name);
    }
}
