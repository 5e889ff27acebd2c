/*
 * Ticket type codes that ChooseTicketTypeActivity passes to BuyTicketActivity and that
 * ChooseTicketFragment reads back.
 */
package pl.talrirel.mkm;

public interface Constants {

    int TICKETS_TYPE_PUBLIC_TRANSPORT = 0;
    int TICKETS_TYPE_TO_THE_CENTRAL_CEMETERY = 1;

}
