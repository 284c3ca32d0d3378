-- The tfgcine database of both apps. Loading it again empties every table.
DROP TABLE IF EXISTS entradas, proyecciones, usuarios, salas, peliculas;

CREATE TABLE peliculas (
    idpelicula INT AUTO_INCREMENT PRIMARY KEY,
    nombre VARCHAR(100),
    duracion_minutos INT,
    estreno DATE,
    en_cartelera VARCHAR(2)
);

CREATE TABLE salas (
    idsala INT AUTO_INCREMENT PRIMARY KEY,
    aforo INT
);

CREATE TABLE proyecciones (
    idproyeccion INT AUTO_INCREMENT PRIMARY KEY,
    fecha_hora DATETIME,
    num_asientos INT,
    idpelicula INT NOT NULL,
    idsala INT NOT NULL,
    FOREIGN KEY (idpelicula) REFERENCES peliculas (idpelicula) ON DELETE CASCADE,
    FOREIGN KEY (idsala) REFERENCES salas (idsala)
);

CREATE TABLE usuarios (
    idusuario INT AUTO_INCREMENT PRIMARY KEY,
    nombre VARCHAR(100),
    apellidos VARCHAR(100),
    correo VARCHAR(100),
    telefono INT,
    password VARCHAR(100)
);

CREATE TABLE entradas (
    identrada INT AUTO_INCREMENT PRIMARY KEY,
    codigo VARCHAR(100),
    asiento VARCHAR(10),
    idproyeccion INT NOT NULL,
    idsala INT NOT NULL,
    idusuario INT NOT NULL,
    FOREIGN KEY (idproyeccion) REFERENCES proyecciones (idproyeccion) ON DELETE CASCADE,
    FOREIGN KEY (idsala) REFERENCES salas (idsala),
    FOREIGN KEY (idusuario) REFERENCES usuarios (idusuario)
);

INSERT INTO salas (idsala, aforo) VALUES (1, 200);
