/*
 * Holds one receipt photo File in a final field, set at construction and returned by getFile.
 */
package pl.tallatia.api.soap.data.wallet;

import java.io.File;

public class TallatiaApiWalletSendReceiptPhotosData
{

    private final File file;

    public TallatiaApiWalletSendReceiptPhotosData(final File file)
    {
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }
}
