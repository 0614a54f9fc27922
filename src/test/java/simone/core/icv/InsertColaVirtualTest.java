/*
 * Integration tests that run insert_cola_virtual.main against a live database. Each test resets
 * and seeds the tables, adds citas or presupuestos, runs main, then compares the queue table
 * flattened into one string by cola. The helpers build SQL by concatenation, so date arguments are
 * SQL expressions such as current_date + 1.
 */
package simone.core.icv;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.SQLException;
import org.junit.Before;
import org.junit.Test;

public class InsertColaVirtualTest {
    private PostgresHelper db;

    @Before
    public void limpiar() throws SQLException {
        db = new PostgresHelper(DbContract.HOST, DbContract.DB_NAME, DbContract.USERNAME, DbContract.PASSWORD);
        db.connect();
        // Runs before every test, so each test starts from empty tables. The seed rows below add
        // auxiliares 1 to 3 and link unit 7 to series A.
        db.execUpdate("truncate smn_base.smn_auxiliar, smn_base.smn_auxiliar_cond_financiera, smn_salud.smn_citas, "
                + "smn_salud.smn_citas_mov, smn_salud.smn_series, smn_salud.smn_relacion_unidades_series, "
                + "smn_salud.smn_presupuesto, smn_salud.smn_presupuesto_detalle, smn_salud.smn_contratante, "
                + "smn_salud.smn_ingreso_cola_virtual");
        // The doubled quote is SQL escaping, and the stored value is O'Neil, as the expected
        // strings show.
        db.execUpdate("insert into smn_base.smn_auxiliar values (1, 'V-1'), (2, 'O''Neil'), (3, 'V-3')");
        db.execUpdate("insert into smn_salud.smn_series values (1, 'A')");
        db.execUpdate("insert into smn_salud.smn_relacion_unidades_series values (7, 1)");
    }

    private void cita(int id, int condicion, int auxiliar, String fecha) throws SQLException {
        // The third column, 100 + id, is what the queue reports as control number, so cita 1
        // appears as 101.
        db.execUpdate("insert into smn_salud.smn_citas values (" + id + ", 5, " + (100 + id) + ", 2, 3, "
                + condicion + ", 0, 0, 1, " + auxiliar + ")");
        db.execUpdate("insert into smn_salud.smn_citas_mov values (" + id + ", 8, 9, " + fecha + ", 6, 7)");
    }

    private void presupuesto(int id, int auxiliar, String vigencia, int estado) throws SQLException {
        db.execUpdate("insert into smn_salud.smn_presupuesto values (" + id + ", 5, " + (200 + id) + ", 2, 3, 1, "
                + auxiliar + ", current_date, 6, 7, " + vigencia + ", " + estado + ")");
        db.execUpdate("insert into smn_salud.smn_presupuesto_detalle values (" + id + ", 8)");
    }

    //control|entidad|documento|contratante|estatus|serie|aux_codigo|fecha cita o entrega es hoy
    private String cola() throws SQLException {
        // concat_ws drops null fields rather than leaving empty slots. The last field renders as t
        // or f, or vanishes when the date is null. On an empty table string_agg yields null.
        ResultSet rs = db.execQuery("select string_agg(concat_ws('|', icv_numero_control, smn_entidades_rf, "
                + "smn_documento_id, smn_contratante_id, icv_estatus, icv_serie, icv_num_doc, "
                + "icv_fecha_cita = current_date), ' ' order by icv_numero_control) from smn_salud.smn_ingreso_cola_virtual");
        rs.next();
        return rs.getString(1);
    }

    @Test
    public void encolaLasCitasDeHoyConSuEstatus() throws SQLException {
        db.execUpdate("insert into smn_base.smn_auxiliar_cond_financiera values (10, 1, 0), (11, 2, 500)");
        cita(1, 10, 1, "current_date");
        cita(2, 11, 2, "current_date");
        cita(3, 10, 3, "current_date + 1");
        //Sin contratante, condicion financiera, observaciones, componente ni serie: se guardan como null
        db.execUpdate("insert into smn_salud.smn_citas values (4, 5, 104, 2, 3, null, null, null, 1, 1)");
        db.execUpdate("insert into smn_salud.smn_citas_mov values (4, 8, null, current_date, 6, 8)");

        insert_cola_virtual.main(new String[0]);

        // Cita 3 is dated tomorrow and is left out. Cita 4 has no contratante or serie, so those
        // fields are absent.
        assertEquals("101|2|5|0|CO|A|V-1|t 102|2|5|0|CR|A|O'Neil|t 104|2|5|CO|V-1|t", cola());
        ResultSet rs = db.execQuery("select count(*) from smn_salud.smn_ingreso_cola_virtual "
                + "where smn_observaciones_rf is null and smn_componente_rf is null");
        rs.next();
        assertEquals(1, rs.getInt(1));
    }

    @Test
    public void encolaLosPresupuestosVigentesConSuEstatus() throws SQLException {
        db.execUpdate("insert into smn_salud.smn_contratante values (50, 2), (51, 3)");
        db.execUpdate("insert into smn_base.smn_auxiliar_cond_financiera values (20, 2, 300), (21, 3, 0)");
        presupuesto(1, 1, "current_date + 30", 1);
        presupuesto(2, 2, "current_date", 1);
        presupuesto(3, 3, "current_date + 30", 1);
        // Presupuesto 4 expired yesterday and presupuesto 5 has estado 2, and the expected string
        // leaves both out.
        presupuesto(4, 1, "current_date - 1", 1);
        presupuesto(5, 1, "current_date + 30", 2);
        db.execUpdate("insert into smn_salud.smn_presupuesto values (6, 5, 206, 2, 3, 1, 1, null, 6, 7, current_date, 1)");
        db.execUpdate("insert into smn_salud.smn_presupuesto_detalle values (6, 8)");

        insert_cola_virtual.main(new String[0]);

        // Row 206 has a null date, so its string ends without a t or f flag.
        assertEquals("201|2|5|0|CR|A|V-1|t 202|2|5|50|CR|A|O'Neil|t 203|2|5|51|CO|A|V-3|t 206|2|5|0|CR|A|V-1", cola());
    }

    @Test
    public void volverAEjecutarReconstruyeLaCola() throws SQLException {
        cita(1, 10, 1, "current_date");
        presupuesto(1, 1, "current_date", 1);

        insert_cola_virtual.main(new String[0]);
        insert_cola_virtual.main(new String[0]);

        // Running main twice still yields one row per source, not duplicates.
        assertEquals("101|2|5|0|CO|A|V-1|t 201|2|5|0|CR|A|V-1|t", cola());
    }
}
