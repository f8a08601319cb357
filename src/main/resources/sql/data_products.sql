-- Master calibration file names and their data product ids (abs.database.table).
CREATE TABLE data_products (
    file_name VARCHAR(255) NOT NULL PRIMARY KEY,
    dp_id     VARCHAR(255) NOT NULL
);
