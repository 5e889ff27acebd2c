/*
 * Picks a formatter from a detail's flags; timestamp is checked first, so it wins over currency,
 * and anything else gets plain text.
 */
package pl.talrirel.mkm;

import pl.talrirel.mkm.database.Ticket;

class TicketDetailFormatterFactory {

    public static TicketDetailFormatter createFor(Ticket.TicketDetail detail) {
        if (detail.isTimestamp()) {
            return new TicketDetailTimestampFormatter();
        } else if (detail.isCurrency()) {
            return new TicketDetailCurrencyFormatter();
        } else {
            return new TicketDetailTextFormatter();
        }
    }
}
