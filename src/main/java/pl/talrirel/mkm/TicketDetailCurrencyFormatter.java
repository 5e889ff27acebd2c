/*
 * Formats a detail's integer value, held in hundredths, as złoty: 1250 becomes "12,50 zł".
 */
package pl.talrirel.mkm;

import pl.talrirel.mkm.database.Ticket;

class TicketDetailCurrencyFormatter implements TicketDetailFormatter {


    @Override
    public String format(Ticket.TicketDetail detail) {
        return String.format("%.2f zł", (float)detail.getIntValue()/100).replace('.', ',');
    }
}
