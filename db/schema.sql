-- Tablas que lee y escribe insert_cola_virtual, solo con las columnas que nombra.
create schema if not exists smn_base;
create schema if not exists smn_salud;

create table if not exists smn_base.smn_auxiliar (
    smn_auxiliar_id integer primary key,
    aux_codigo varchar
);

create table if not exists smn_base.smn_auxiliar_cond_financiera (
    smn_auxiliar_cond_financiera_id integer primary key,
    smn_auxiliar_rf integer,
    cfn_limite_credito numeric
);

create table if not exists smn_salud.smn_citas (
    smn_citas_id integer primary key,
    smn_documento_id integer,
    cts_num_control integer,
    smn_entidades_rf integer,
    smn_sucursales_rf integer,
    smn_condicion_financiera_rf integer,
    smn_contratante_id integer,
    smn_observaciones_id integer,
    cts_clase_auxiliar integer,
    cts_auxiliar integer
);

create table if not exists smn_salud.smn_citas_mov (
    smn_citas_id integer,
    smn_servicios_rf integer,
    smn_componente_rf integer,
    ctm_fecha_cita date,
    smn_areas_servicios_rf integer,
    smn_unidades_servicios_rf integer
);

create table if not exists smn_salud.smn_series (
    smn_series_id integer primary key,
    sri_codigo varchar
);

create table if not exists smn_salud.smn_relacion_unidades_series (
    smn_unidades_servicios_id integer,
    smn_series_id integer
);

create table if not exists smn_salud.smn_presupuesto (
    smn_presupuesto_id integer primary key,
    smn_documento_id integer,
    pre_numero_control integer,
    smn_entidades_rf integer,
    smn_sucursales_rf integer,
    smn_clase_auxiliar_rf integer,
    smn_auxiliar_rf integer,
    pre_fecha_entrega date,
    smn_auxiliar_areas_servicios_rf integer,
    smn_auxiliar_unidades_servicios_rf integer,
    pre_vigencia_hasta date,
    smn_estado_presupuesto_id integer
);

create table if not exists smn_salud.smn_presupuesto_detalle (
    smn_presupuesto_id integer,
    smn_servicios_rf integer
);

create table if not exists smn_salud.smn_contratante (
    smn_contratante_id integer primary key,
    smn_auxiliar_rf integer
);

create sequence if not exists smn_salud.seq_smn_ingreso_cola_virtual;

-- Columnas en el orden de los valores del INSERT de insert_cola_virtual.
create table if not exists smn_salud.smn_ingreso_cola_virtual (
    smn_ingreso_cola_virtual_id integer primary key,
    smn_entidades_rf integer,
    smn_sucursales_rf integer,
    smn_areas_servicios_rf integer,
    smn_unidades_servicios_rf integer,
    smn_documento_id integer,
    smn_contratante_id integer,
    icv_estatus varchar,
    icv_numero_control integer,
    icv_serie varchar,
    icv_turno integer,
    icv_fecha_cita date,
    icv_fecha_ingreso date,
    smn_clase_auxiliar_rf integer,
    smn_auxiliar_rf integer,
    smn_servicios_rf integer,
    smn_componente_rf integer,
    smn_observaciones_rf integer,
    icv_num_doc varchar,
    icv_idioma varchar,
    icv_usuario varchar,
    icv_fecha_registro date,
    icv_hora time
);
