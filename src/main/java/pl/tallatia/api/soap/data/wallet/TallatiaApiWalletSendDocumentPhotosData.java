/*
 * Holds two document photo files in final fields, fixed at construction and returned by separate
 * getters. Nothing checks that either file exists or is non-null.
 */
package pl.tallatia.api.soap.data.wallet;

import java.io.File;

public class TallatiaApiWalletSendDocumentPhotosData
{

    private final File fileFirst;
    private final File fileSecond;

    public TallatiaApiWalletSendDocumentPhotosData(final File fileFirst, final File fileSecond)
    {
        this.fileFirst = fileFirst;
        this.fileSecond = fileSecond;
    }

    public File getFileFirst()
    {
        return fileFirst;
    }

    public File getFileSecond()
    {
        return fileSecond;
    }
}
