package pl.talrirel.mkm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.talrirel.mkm.database.Ticket;

/**
 * Shows a time sent by the server in epoch seconds as local date and time, e.g. "09.06.2024 12:05".
 */
class TicketDetailTimestampFormatter implements TicketDetailFormatter {


    @Override
    public String format(Ticket.TicketDetail detail) {
        // Date takes milliseconds, so 1717934700 seconds becomes 1717934700000. The device time
        // zone applies.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date(detail.getLongValue() * 1000L));
    }
}
