/*
 * Shows a detail's text value unchanged.
 */
package pl.talrirel.mkm;

import pl.talrirel.mkm.database.Ticket;

class TicketDetailTextFormatter implements TicketDetailFormatter {


    @Override
    public String format(Ticket.TicketDetail detail) {
        return detail.getTextValue();
    }

}
