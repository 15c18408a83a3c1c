/*
 * Binds a list of Booking objects to a RecyclerView, one row per booking, all using the
 * list_item_booking layout and BookingViewHolder. The list is held by reference, and setData
 * replaces it wholesale and redraws every row. Binding fills in the first and last stop, an
 * optional as-directed hours line, the service name, a status line and a route icon. The icon's
 * picture depends on the stop count and its tint on whether the status is active. getStatusString
 * picks the status line from the booking's status and whether it is an ASAP booking, using the
 * shared FormatUtilities for dates and strings.
 */
package com.valmelia.booking.lib.ui.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStatus;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;

import java.util.List;

public class BookingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int BOOKING_VIEW = 10;

    /**
     * Read directly by getItemCount, getItem and binding, so it must be non-null; setData swaps
     * the reference rather than copying.
     */
    private List<Booking> data;
    private final FormatUtilities formatUtilities;

    public BookingListAdapter(List<Booking> data) {
        this.data = data;
        formatUtilities = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities();
    }

    public void setData(List<Booking> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // viewType is ignored because getItemViewType always returns BOOKING_VIEW, so every row
        // uses this one layout.
        return new BookingViewHolder(layoutInflater.inflate(R.layout.list_item_booking, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Only BookingViewHolder instances are bound; any other holder is left untouched.
        if (holder instanceof BookingViewHolder) {
            BookingViewHolder bookingViewHolder = (BookingViewHolder)holder;
            Booking booking = data.get(position);
            bookingViewHolder.bind(booking);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public Booking getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return BOOKING_VIEW;
    }

    public class BookingViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final ImageView iconStops;
        private final TextView textFirstStop;
        private final TextView textLastStop;
        private final TextView textAsDirected;
        private final TextView textVehicle;
        private final TextView textStatus;

        BookingViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconStops = (ImageView)itemView.findViewById(R.id.icon_stops);
            textFirstStop = (TextView)itemView.findViewById(R.id.text_first_stop);
            textLastStop = (TextView)itemView.findViewById(R.id.text_last_stop);
            textAsDirected = (TextView)itemView.findViewById(R.id.text_as_directed);
            textVehicle = (TextView)itemView.findViewById(R.id.text_vehicle);
            textStatus = (TextView)itemView.findViewById(R.id.text_status);
        }

        public void bind(Booking booking) {
            textFirstStop.setText(booking.getFirstStopForBookingList().getFormattedAddress());

            // Hidden first because holders are recycled; without this reset, a row that once
            // showed hours would keep showing them for a booking that is not directed.
            textAsDirected.setVisibility(View.GONE);
            // The last-stop text has three sources: the last drop's address, a fixed
            // unknown-destination string, or, for a directed job with no drop, the directed hours
            // themselves. The hours get their own line only when a last drop is also shown.
            if (booking.getLastDrop() != null) {
                textLastStop.setText(booking.getLastDrop().getFormattedAddress());
                if (booking.isDirectedJob()) {
                    textAsDirected.setVisibility(View.VISIBLE);
                    textAsDirected.setText(formatUtilities.formatAsDirectedHours(booking.getHoursForDirectedJob()));
                }
            } else if (booking.isUnknownDestinationJob()) {
                textLastStop.setText(R.string.as_destination_unknown);
            } else if (booking.isDirectedJob()) {
                textLastStop.setText(formatUtilities.formatAsDirectedHours(booking.getHoursForDirectedJob()));
            }

            // Airport transfers hide the service name; the visible case is set explicitly so a
            // view hidden by an earlier binding reappears.
            if (booking.isAirportTransfer()) {
                textVehicle.setVisibility(View.GONE);
            } else {
                textVehicle.setVisibility(View.VISIBLE);
                textVehicle.setText(booking.getServiceName());
            }

            textStatus.setText(getStatusString(booking));

            int iconRes;
            // The icon follows the stop count, from one to five stops, and a count of 0 or above 5
            // falls to the more-than-five picture. A single stop on an unknown-destination job
            // uses the two-stop picture.
            switch (booking.getStops().size()) {
                case 1:
                    iconRes = (booking.isUnknownDestinationJob() ? R.drawable.ic_route_2_stops : R.drawable.ic_route_1_stop);
                    break;
                case 2:
                    iconRes = R.drawable.ic_route_2_stops;
                    break;
                case 3:
                    iconRes = R.drawable.ic_route_3_stops;
                    break;
                case 4:
                    iconRes = R.drawable.ic_route_4_stops;
                    break;
                case 5:
                    iconRes = R.drawable.ic_route_5_stops;
                    break;
                default:
                    iconRes = R.drawable.ic_route_more_than_5_stops;
                    break;
            }
            iconStops.setImageResource(iconRes);

            // Active statuses get the active icon tint; all others get brownish grey.
            int colorId = BookingStatus.isActive(booking.getStatus()) ? R.color.color_active_booking_icon_tint : R.color.brownish_grey;
            int color = ContextCompat.getColor(itemView.getContext(), colorId);
            iconStops.setColorFilter(color);
        }
    }

    /**
     * Returns an empty string for a null status and throws IllegalArgumentException for any status
     * not handled by the switch below.
     */
    private String getStatusString(Booking booking) {
        BookingStatus status = booking.getStatus();

        if (status == null) {
            return "";
        } else {
            // The response time is cast to int and passed both as the plural quantity and as its
            // format argument; a value of 12 selects the plural form for 12, fills it with 12 and
            // places it in the pickup_time string.
            String pickupTimeString = FormatUtilities.getString(R.string.pickup_time, FormatUtilities.getQuantityString(R.plurals.minutes, (int) booking.getResponseTime(), (int) booking.getResponseTime()));

            // ASAP bookings describe their early states by pickup time, while scheduled bookings
            // use their booking date.
            if (booking.isAsap()) {
                switch (status) {
                    case BOOKED:
                    case ALLOCATED:
                        return pickupTimeString;

                    case ON_ROUTE:
                        // Joins the pickup time and the on-route label through the _comma_ format
                        // string.
                        return FormatUtilities.getString(R.string._comma_, pickupTimeString, FormatUtilities.getString(R.string.status_on_route));

                    // Arrived and in-progress ASAP bookings show the booking's own status text,
                    // whereas a scheduled ARRIVED booking shows its date.
                    case ARRIVED:
                    case IN_PROGRESS:
                        return booking.getStatusString();

                    case COMPLETED:
                        return formatUtilities.formatDateWithTimeZone(booking.getBookingDate().getDate());

                    case CANCELLED:
                    case COA:
                        return formatUtilities.formatBookingStatus(booking.getStatus());

                    default:
                        throw new IllegalArgumentException("unknown status");
                }
            } else {
                switch (status) {
                    case BOOKED:
                    case ALLOCATED:
                        // Booked or allocated scheduled bookings use formatBookingDateForUi, which
                        // takes the whole booking rather than only its date.
                        return formatUtilities.formatBookingDateForUi(booking);

                    case ON_ROUTE:
                        return FormatUtilities.getString(R.string._comma_, formatUtilities.formatDateWithTimeZone(booking.getBookingDate().getDate()), FormatUtilities.getString(R.string.status_on_route));

                    case ARRIVED:
                    case COMPLETED:
                        return formatUtilities.formatDateWithTimeZone(booking.getBookingDate().getDate());

                    case IN_PROGRESS:
                        return booking.getStatusString();

                    case CANCELLED:
                    case COA:
                        return formatUtilities.formatBookingStatus(booking.getStatus());

                    default:
                        throw new IllegalArgumentException("unknown status");
                }
            }
        }
    }
}
