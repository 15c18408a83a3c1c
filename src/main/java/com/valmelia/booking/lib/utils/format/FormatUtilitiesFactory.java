/*
 * Creates and caches one FormatUtilities per factory by reflection, so a subclass can be used in
 * its place. A process-wide default factory is built on first request from the class set through
 * setDefaultFormatUtilsImpl.
 */
package com.valmelia.booking.lib.utils.format;

public class FormatUtilitiesFactory {

    /**
     * Must be set before the first getDefaultInstance call, because the default factory reads this
     * class only once.
     */
    private static Class<? extends FormatUtilities> defaultFormatUtilsImpl;

    private static FormatUtilitiesFactory defaultFactoryInstance;

    private FormatUtilities formatUtilities;
    private Class<? extends FormatUtilities> formatUtilsImpl;

    public static void setDefaultFormatUtilsImpl(Class<? extends FormatUtilities> formatUtilsImpl) {
        defaultFormatUtilsImpl = formatUtilsImpl;
    }

    public FormatUtilitiesFactory(Class<? extends FormatUtilities> formatUtilsImpl) {
        super();
        this.formatUtilsImpl = formatUtilsImpl;
    }

    public static FormatUtilitiesFactory getDefaultInstance() {
        if (defaultFactoryInstance == null) {
            defaultFactoryInstance = new FormatUtilitiesFactory(FormatUtilitiesFactory.defaultFormatUtilsImpl);
        }
        return defaultFactoryInstance;
    }

    public FormatUtilities getFormatUtilities() {
        // Created on first call and then reused by this factory.
        if (formatUtilities == null) {
            formatUtilities = createFormatUtilities();
        }
        return formatUtilities;
    }

    private FormatUtilities createFormatUtilities() {
        try {
            // Needs an accessible no-argument constructor; any failure, a null class included, is
            // rethrown as an unchecked RuntimeException.
            return formatUtilsImpl.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
