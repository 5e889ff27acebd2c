/*
 * Turns a ticket detail into the text shown in its table row.
 */
package pl.talrirel.mkm;

import pl.talrirel.mkm.database.Ticket;

interface TicketDetailFormatter {

    String format(Ticket.TicketDetail detail);

}
