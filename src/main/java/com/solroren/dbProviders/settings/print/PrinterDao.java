/*
 * Declares the data access contract for stored printer and cash register records and builds a few
 * compound operations from its abstract ones. Reads, inserts, replaces and bulk updates are left
 * to a subclass. The concrete methods here fill a fresh Printer and then hand it to replace or
 * insert, or chain deleteAll before insert.
 */
package com.solroren.dbProviders.settings.print;

import androidx.annotation.Nullable;

public abstract class PrinterDao {
    public abstract void replace(Printer printer);

    public abstract long insert(Printer printer);

    @Nullable
    public abstract String getAddressByType(DeviceType type);

    public abstract DeviceType getCashRegisterType();

    public abstract Printer getCashRegister();

    @Nullable
    protected abstract Printer get();

    /**
     * Never returns null: when no active record exists, a new Printer with its default field
     * values stands in.
     */
    public Printer getActive() {
        Printer active = get();
        return (active != null ? active : new Printer());
    }

    public abstract int cleanActive();

    public abstract int setPrinter(EPrinters printerId);

    public abstract int deleteAll();

    /**
     * Always marks the record active and writes it through replace, so a conflicting stored row is
     * overwritten instead of causing a failure.
     */
    public void updateActive(DeviceType type, String address, EPrinters printer) {
        final Printer active = new Printer();
        active.type = type;
        active.address = address;
        active.active = true;
        active.printer = printer;
        replace(active);
    }

    /**
     * Rejects a null type or address with IllegalArgumentException; active and printer keep the
     * defaults of a new Printer.
     */
    public long insert(final DeviceType type, final String address) {
        if (type == null || address == null) {
            throw new IllegalArgumentException();
        }
        final Printer cashRegister = new Printer();
        cashRegister.type = type;
        cashRegister.address = address;
        return insert(cashRegister);
    }

    /**
     * Every existing row, the active printer included, is deleted before the single new record is
     * inserted; in PrinterDao_Impl the two calls run in separate transactions.
     */
    public void setCashRegister(final DeviceType type, final String address) {
        deleteAll();
        insert(type, address);
    }

}
