/*
 * Rebuilds the virtual admission queue table smn_salud.smn_ingreso_cola_virtual from scratch in
 * one run of main. It truncates the table, then inserts one row for each appointment movement
 * dated today and one row for each detail line of a budget that is still valid and in state 1. For
 * every row it works out a payment status, "CR" or "CO", from further lookups on the same
 * connection. Every statement is built by string concatenation and sent through one
 * PostgresHelper, and each row's values are written positionally in the table's column order.
 */
package simone.core.icv;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class insert_cola_virtual {
    /**
     * Turns a value into an SQL literal: null becomes the bare keyword null, and anything else is
     * wrapped in single quotes with inner quotes doubled, so O'Neil becomes 'O''Neil'.
     */
    private static String literal(Object value) {
        return value == null ? "null" : "'" + value.toString().replace("'", "''") + "'";
    }

    public static void main(String[] args) {

        try {
            Class.forName("org.postgresql.Driver");
            PostgresHelper client = new PostgresHelper(DbContract.HOST, DbContract.DB_NAME, DbContract.USERNAME, DbContract.PASSWORD);

            // Both stamps are taken once, so every row inserted in this run carries the same date
            // and time.
            String hora = new SimpleDateFormat("HH:mm:ss").format(new Date());
            String fechaActual = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

            System.out.println("Inicio proceso");
            //Limpiar datos temporales
            System.out.println("Truncate ICV");
            // Truncating first means repeated runs do not pile up duplicates; the table only ever
            // holds the current snapshot.
            String borrarCola = "truncate smn_salud.smn_ingreso_cola_virtual";
            //Extraer datos de citas
            System.out.println("Extraer citas");
            // The scalar subquery picks the series code of the first series linked to the
            // movement's service unit (limit 1), and yields null when no link exists; it is read
            // back below as column sri_codigo.
            String queryBuscarCitas = "select c.smn_documento_id, "+
                    "c.cts_num_control, c.smn_entidades_rf, c.smn_sucursales_rf, c.smn_condicion_financiera_rf, c.smn_contratante_id, "+
                    "c.smn_observaciones_id, c.cts_clase_auxiliar, c.cts_auxiliar, m.smn_servicios_rf, m.smn_componente_rf, "+
                    "m.ctm_fecha_cita, m.smn_areas_servicios_rf, m.smn_unidades_servicios_rf, a.aux_codigo, " +
                    "(select sri_codigo from smn_salud.smn_series where smn_series_id = (select smn_series_id from smn_salud.smn_relacion_unidades_series where smn_unidades_servicios_id = m.smn_unidades_servicios_rf limit 1)) "+
                    "from smn_salud.smn_citas c inner join smn_salud.smn_citas_mov m "+
                    "on c.smn_citas_id = m.smn_citas_id "+
                    "inner join smn_base.smn_auxiliar a on c.cts_auxiliar = a.smn_auxiliar_id"+
                    " where m.ctm_fecha_cita = CURRENT_DATE";
            
            System.out.println("Extraer presupuestos");
            // A budget with several detail lines yields one row per line, so one budget can add
            // several queue entries that differ only in service.
            String queryBuscarPresupuesto = "select c.smn_documento_id, "+
                    "c.pre_numero_control, c.smn_entidades_rf, c.smn_sucursales_rf, c.smn_clase_auxiliar_rf, c.smn_auxiliar_rf, "+
                    "m.smn_servicios_rf, c.pre_fecha_entrega, c.smn_auxiliar_areas_servicios_rf, c.smn_auxiliar_unidades_servicios_rf, "+
                    "(select sri_codigo from smn_salud.smn_series where smn_series_id = (select smn_series_id from smn_salud.smn_relacion_unidades_series where smn_unidades_servicios_id = c.smn_auxiliar_unidades_servicios_rf limit 1)) "+
                    "from smn_salud.smn_presupuesto c inner join smn_salud.smn_presupuesto_detalle m "+
                    "on c.smn_presupuesto_id = m.smn_presupuesto_id "+
                    "inner join smn_base.smn_auxiliar a on c.smn_auxiliar_rf = a.smn_auxiliar_id"+
                    " where c.pre_vigencia_hasta >= CURRENT_DATE and smn_estado_presupuesto_id = 1";
            

            // When the connection fails, nothing is truncated or inserted and the run goes
            // straight to the closing message.
            if (client.connect()) {
                //Limpiar datos temporales
                client.execUpdate(borrarCola);
                //Consulta de citas
                ResultSet rs = client.execQuery(queryBuscarCitas);

                System.out.println("Insertar citas");
                //Ciclo extraer Citas
                while (rs.next()) {
                                    
                // getInt returns 0 for an SQL null, so these columns become 0 rather than null;
                // only the columns read with getObject keep null.
                Integer documento = rs.getInt("smn_documento_id");
                Integer numControl = rs.getInt("cts_num_control");
                Integer entidades = rs.getInt("smn_entidades_rf");
                Integer sucursales = rs.getInt("smn_sucursales_rf");
                Integer condicionFinan = rs.getObject("smn_condicion_financiera_rf", Integer.class);
                Integer contratante = rs.getObject("smn_contratante_id", Integer.class);
                Integer observaciones = rs.getObject("smn_observaciones_id", Integer.class);
                Integer claseAuxiliar = rs.getInt("cts_clase_auxiliar");
                Integer auxiliar = rs.getInt("cts_auxiliar");
                Integer servicios = rs.getInt("smn_servicios_rf");
                Integer componente = rs.getObject("smn_componente_rf", Integer.class);
                Date fechaCita = rs.getDate("ctm_fecha_cita");
                Integer areaServicios = rs.getInt("smn_areas_servicios_rf");
                Integer unidades = rs.getInt("smn_unidades_servicios_rf");
                String num_doc = rs.getString("aux_codigo");
                String codigo = rs.getString("sri_codigo");

                    String estatus = "";

                    // Built even when condicionFinan is null, but only run inside the non-null
                    // branch below.
                    String queryCredito = "select cfn_limite_credito from smn_base.smn_auxiliar_cond_financiera where smn_auxiliar_cond_financiera_id = "+ condicionFinan;
                    
                    // The branch that follows always reassigns estatus, so the final status
                    // depends only on the financial condition.
                    if(contratante != null ){
                        estatus = "CR";
                    }
                    if (condicionFinan != null){
                        Double limite = 0.0;
                        ResultSet qc = client.execQuery(queryCredito);
                        // When several rows match, the last one read wins; with no row, limite
                        // stays 0.0.
                        while(qc.next()){
                            limite = qc.getDouble("cfn_limite_credito");
                        }
                        // Example: a credit limit of 500 gives "CR", while a limit of 0 or no
                        // matching row gives "CO".
                        if(limite == 0){
                            estatus = "CO";
                        }else{
                            estatus = "CR";
                        }
                    }else{
                        estatus = "CO";
                    }

                    // Values are listed positionally, so their order must match the table's column
                    // order; null Integers concatenate as the word null and so become SQL nulls.
                    String queryInsertarColaVirtual = "INSERT INTO smn_salud.smn_ingreso_cola_virtual VALUES "+
                    "(nextval('smn_salud.seq_smn_ingreso_cola_virtual' )," +entidades+","+sucursales+","+areaServicios+","+unidades+","+
                    documento+","+contratante+","+"'"+estatus+"'"+","+numControl+","+
                    literal(codigo)+","+"0"+","+"'"+fechaCita+"'"+","+
                    "'"+fechaActual+"'"+","+claseAuxiliar+","+auxiliar+","+
                    servicios+","+componente+","+observaciones+","+
                    literal(num_doc)+","+
                    "'"+"es"+"'"+","+
                    "'"+"admin"+"'"+","+
                    "'"+fechaActual+"'"+","+
                    "'"+hora+"'"+")";

                    // Each row is written as soon as it is built, one statement per row.
                    client.execUpdate(queryInsertarColaVirtual);
            }
            //fin extraer citas
            

            //Consulta de presupuestos
            ResultSet rsp = client.execQuery(queryBuscarPresupuesto);

            System.out.println("Insertar presupuestos");
            //Ciclo extraer Presupuestos
            while (rsp.next()) {
                                
            // Budget rows fill the same columns as appointments, using the delivery date in place
            // of the appointment date.
            Integer documento = rsp.getInt("smn_documento_id");
            Integer numControl = rsp.getInt("pre_numero_control");
            Integer entidades = rsp.getInt("smn_entidades_rf");
            Integer sucursales = rsp.getInt("smn_sucursales_rf");
            Integer claseAuxiliar = rsp.getInt("smn_clase_auxiliar_rf");
            Integer auxiliar = rsp.getInt("smn_auxiliar_rf");
            Integer servicios = rsp.getInt("smn_servicios_rf");
            Date fechaPre = rsp.getDate("pre_fecha_entrega");
            Integer areaServicios = rsp.getInt("smn_auxiliar_areas_servicios_rf");
            Integer unidades = rsp.getInt("smn_auxiliar_unidades_servicios_rf");
            String codigo = rsp.getString("sri_codigo");

                // Nulls here concatenate into the insert as SQL null for the component and
                // observation columns.
                String estatus = null;
                String componente = null;
                String observaciones = null;

                // All three lookups are keyed by the budget's auxiliary id rather than by a
                // financial condition id.
                String queryCredito = "select cfn_limite_credito from smn_base.smn_auxiliar_cond_financiera where smn_auxiliar_rf = "+ auxiliar;
                String queryContratante = "select smn_contratante_id from smn_salud.smn_contratante where smn_auxiliar_rf = "+ auxiliar;
                String queryCedula = "select aux_codigo from smn_base.smn_auxiliar where smn_auxiliar_id = " + auxiliar;
                Double limite = 0.0;
                int idContratante = 0;

                // The last matching contracting party wins; when none matches, idContratante stays
                // 0.
                ResultSet qcon = client.execQuery(queryContratante);
                
                    while(qcon.next()){
                        idContratante = qcon.getInt("smn_contratante_id");
                    }
                    // Example: a contracting party with limit 0 or no credit row gives "CO", and a
                    // positive limit gives "CR"; with no contracting party at all the status is
                    // "CR".
                    if(idContratante != 0){
                        ResultSet qc = client.execQuery(queryCredito);
                    while(qc.next()){
                        limite = qc.getDouble("cfn_limite_credito");
                    }
                    if(limite == 0){
                        estatus = "CO";
                    }else{
                        if(limite > 0){
                            estatus = "CR";
                        }else{
                            if(limite == null){
                                estatus = "CO";
                            }
                        }
                    }
                }else{
                    estatus = "CR";
                }
                    // Defaults to an empty string, so an auxiliary without a code is inserted as
                    // '' rather than null.
                    String num_doc = "";
                    ResultSet qcedula = client.execQuery(queryCedula);
                    while(qcedula.next()){
                        num_doc = qcedula.getString("aux_codigo");
                    }

                // Unlike the appointment insert, the contracting party is written as 0 when none
                // was found, and the delivery date goes through literal so that a null date
                // becomes SQL null.
                String queryInsertarColaVirtual = "INSERT INTO smn_salud.smn_ingreso_cola_virtual VALUES "+
                "(nextval('smn_salud.seq_smn_ingreso_cola_virtual' )," +entidades+","+sucursales+","+areaServicios+","+unidades+","+
                documento+","+idContratante+","+"'"+estatus+"'"+","+numControl+","+
                literal(codigo)+","+"0"+","+literal(fechaPre)+","+
                "'"+fechaActual+"'"+","+claseAuxiliar+","+auxiliar+","+
                servicios+","+componente+","+observaciones+","+
                literal(num_doc)+","+
                "'"+"es"+"'"+","+
                "'"+"admin"+"'"+","+
                "'"+fechaActual+"'"+","+
                "'"+hora+"'"+")";

                // Each budget row is written as soon as it is built, after the appointment rows.
                client.execUpdate(queryInsertarColaVirtual);

            }
        }
        // Printed once processing finishes, whether or not the connection succeeded.
        System.out.println("Fin proceso");
        } catch (ClassNotFoundException ex) {
            // A missing driver class stops the run before any connection is opened; the error is
            // only printed.
            ex.printStackTrace();
        }catch (SQLException e) {
            // An SQL failure stops the remaining inserts, but rows already written and the
            // truncate are not rolled back by this code.
            e.printStackTrace();
        }
}
}
