/*
 * Lists the ways a price can be shown, each with a numeric id and a display label that toString
 * returns.
 */
package com.valmelia.booking.lib.model;

public enum PriceVisibleType {
   DO_NOT_SHOW(0, "Don’t show"),
   SHOW_NET_ONLY( 1, "Show NET only"),
   SHOW_TOTAL_ONLY(2, "Show Total only");

   private final int id;
   private final String name;

   PriceVisibleType(int id, String name) {
      this.id = id;
      this.name = name;
   }

   /**
    * Searches the constants by id in order; an unknown id such as 5 gives null.
    */
   public static PriceVisibleType lookup(final int id) {
      for(PriceVisibleType value : values()) {
         if (value.getId() == id) {
            return value;
         }
      }
      return null;
   }

   public String getName() {
      return name;
   }

   @Override
   public String toString() {
      return name;
   }

   public int getId() {
      return id;
   }

}
